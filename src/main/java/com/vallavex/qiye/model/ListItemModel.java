package com.vallavex.qiye.model;

public class ListItemModel {
	public Object item_obj;
	public int item_type;
}
