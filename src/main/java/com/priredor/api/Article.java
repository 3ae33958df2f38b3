/*
 * Plain record of one article; ArticleType names the four kinds ChannelHandler can parse.
 */
package com.priredor.api;

public class Article {
	public String mID;
	public String mTitle;
	public String mSubtitle;
	public String mImageURL;
	public String mArticleItemID;
	public ArticleType mArticleType;

	public static enum ArticleType {
		AUDIO_CONCERT, AUDIO_PLAYLIST, VIDEO, TRACK
	};

}
