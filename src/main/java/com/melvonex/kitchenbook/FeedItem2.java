/*
 * Plain holder for one story's link, image link, author name, author image, title and description,
 * each set and read through its own setter and getter without checks; fields stay null until set.
 */
package com.melvonex.kitchenbook;

public class FeedItem2
{
	private String storyurl,storyimgurl,auther,autherimg,storytitle,storydesc;

	public void setStoryurl(String url){storyurl=url;}
	public void setStoryimgurl(String imgurl){storyimgurl=imgurl;}
	public void setAuther(String auther){this.auther=auther;}
	public void setAutherimg(String autherimg) { this.autherimg=autherimg; }
	public void setStorytitle(String title){storytitle=title;}
	public void setStorydesc(String desc){storydesc=desc;}


	public String getStoryurl(){return storyurl;}
	public String getStoryimgurl() { return storyimgurl; }
	public String getAuther() { return auther; }
	public String getAutherimg() { return autherimg; }
	public String getStorytitle(){return storytitle;}
	public String getStorydesc(){return storydesc;}
}
