package com.welnetro.share;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.EditText;

import com.welnetro.thirdparty.F;
import com.welnetro.thirdparty.L;
import com.welnetro.thirdparty.ThirdPartyShowObject;

/**
* 主要功能： 外部分享线程
*/
public class PlatformSendThread extends Thread {
	private static final int PALTFORM_UNABLE = 10003; //还没有可用的平台
	private static final int PALTFORM_UNOPEN = 10004; //平台已添加但未开启
	protected static final int CONTENT_EMPTY = 100012;
	private static final int SHARE_PROGRESS_DIALOG = 100011;
	private Context context; //上下文
	private Handler handler; 
	private EditText forwardInput; //分享内容
	private String message = null;
	private int platformMsgMaxlen;
	private String platformMessage = null; //适应不同的平台分享内容
	private String platform = null; //平台
	private String imgUrl = null;  //分享图片的网络地址
	private String filePath = null ; //分享图片的绝对路径
	private PaltformCountAdapter blogCountAdapter; //平台总数量的参数包装类

	public PlatformSendThread(Context context,Handler handler,EditText ui_forward_input,String message,String imgUrl,String filePath,PaltformCountAdapter blogCountAdapter) {
		
		this.handler = handler;
		this.forwardInput = ui_forward_input;
		this.message = message;
		this.imgUrl = imgUrl;
		this.filePath = filePath;
		this.blogCountAdapter = blogCountAdapter;
		this.context = context;
		
	}
	@Override
	public void run() {
		
		// Emptiness is checked on the trimmed input, and that typed text is what each platform
		// is sent.
		String content = forwardInput.getText().toString().trim();
		message = content;
		if(TextUtils.isEmpty(content)){
			//判断是否是空内容，为空消息返回主线程
			handler.sendEmptyMessage(CONTENT_EMPTY);
		}else{
			L.d("sendThread_be_used_count=", blogCountAdapter.be_Used_PlatformCount+"");
			L.d("sendThread_be_bind_count", blogCountAdapter.be_Bind_Count+"");
			// No bound platform gives PALTFORM_UNABLE. Bound platforms with none enabled give
			// PALTFORM_UNOPEN.
			if(blogCountAdapter.be_Bind_Count  == 0){  //还没有添加平台
				handler.sendEmptyMessage(PALTFORM_UNABLE);
			}else if (blogCountAdapter.be_Used_PlatformCount == 0){ //平台已添加但未开启
				handler.sendEmptyMessage(PALTFORM_UNOPEN);
			}else{
				//进度对话框
				handler.sendEmptyMessage(SHARE_PROGRESS_DIALOG);  
				//开始不同平台的分享
				for (int i = 0; i < blogCountAdapter.getList().size(); i++) { //平台总数量
					ThirdPartyShowObject data= blogCountAdapter.getList().get(i);
					if(data.getBinding_state() == 1 && data.getBe_used() == 1){ //已绑定已开启的平台
						if(data.getId() == 0){ //0代表新浪
							platform = "@示例网站账号";
							platformMsgMaxlen = 136;
							// platform and platformMessage are overwritten on each pass. Each
							// thread has already received its own string when it was started.
							platformMessage = platformMsg(platformMsgMaxlen, platform, message);
							new SinaThread(platformMessage,context,data ,filePath,handler).start();
						}else if(2 == data.getId()){ // 2 代表人人
							platform = "@示例知识站(000000000) ";
							platformMsgMaxlen = 136;
							platformMessage = platformMsg(platformMsgMaxlen, platform, message);
							F.out("mPlatformMessage"+platformMessage);
							new RenRenThread(platformMessage, context,data,handler,imgUrl,filePath).start();
						}else if(3 == data.getId()){ //3代表腾讯
							platform = "@example_site123";
							platformMsgMaxlen = 136;
							platformMessage = platformMsg(platformMsgMaxlen, platform, message);
							new TencentThread(platformMessage,context, data, handler,filePath,imgUrl).start();
						}else if(4 == data.getId()){ //4代表网易微博
							platform = "@示例知识站";
							platformMsgMaxlen = 136;
							platformMessage = platformMsg(platformMsgMaxlen, platform, message);
							new WangYiThread(platformMessage, context,data,filePath,handler).start();
						}
						
					}
				}
			}
		}
	}
	/*
	 * 判断字符串截取的内容
	 */
	public static String platformMsg(int maxLen,String platform,String message){
		String http = "";
		// Everything from the first "http" to the end is treated as the link and kept whole.
		int indexStart = message.indexOf("http");
		if (indexStart != -1) {
			http = message.substring(indexStart, message.length());
		}
		F.out("MESSAGE"+message.length());
		String messageStart = "";
		String platformMessage;
		// 有些词条需要描述信息要从特定字符串开始(如网络用语)
		indexStart = message.indexOf("【");
		if (indexStart == -1) {
			indexStart = 0;
		}
		if (platform.length() + 1 + message.length() > 140) {
			// The body is cut whenever the mention, "：" and the text would pass 140 characters, so
			// that the result fits in 140. With max 136, a 6-character platform and a 20-character
			// link, the end index is 110, and 6 + "：" + 110 + "..." + 20 = 140. A link too long for
			// any body, or a "【" past that end, leaves the body empty.
			messageStart = message.substring(indexStart, Math.max(indexStart,
					maxLen - (platform.length() + http.length())));
			platformMessage = platform + "："+messageStart + "..."+ http;
			F.out("platformMessage"+platformMessage);
		} else {
			messageStart = message.substring(indexStart, message.length());
			platformMessage = platform +"："+messageStart ;
			F.out("platformMessage"+platformMessage);
		}
		return platformMessage;
	}
	
}
