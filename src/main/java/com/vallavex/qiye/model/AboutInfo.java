/*
 * Plain holder for a name, a logo string and an about text.
 */
package com.vallavex.qiye.model;

public class AboutInfo {
	public String name;
	public String logo;
	public String about;
}
