/*
 * Collects articles from a channel document. Each Article start makes a fresh object, its child
 * elements fill it as they close, and the Article end appends it. The list is created with the
 * handler and startDocument does not clear it, so reusing a handler appends to earlier results.
 */
package com.priredor.api.handlers;

import com.priredor.api.Article;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * Builds one Article per Article element. ArticleType holds the name of an Article.ArticleType.
 */
public class ChannelHandler extends AppHandler {

	private ArrayList<Article> articles = new ArrayList<Article>();
	private Article mCurrentArticle;

	public ArrayList<Article> getArticles() {
		return articles;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		super.startElement(uri, localName, qName, attributes);
		if (currentTag().equals("Article"))
			mCurrentArticle = new Article();
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// Child tags write into mCurrentArticle, so they must sit inside an Article. valueOf needs
		// text that matches a constant name exactly, case and spacing included; otherwise it
		// throws and the parse ends.
		if (currentTag().equals("ArticleID"))
			mCurrentArticle.mID = currentTagContents;
		else if (currentTag().equals("Title"))
			mCurrentArticle.mTitle = currentTagContents;
		else if (currentTag().equals("Subtitle"))
			mCurrentArticle.mSubtitle = currentTagContents;
		else if (currentTag().equals("ImageUrl"))
			mCurrentArticle.mImageURL = currentTagContents;
		else if (currentTag().equals("ArticleItemID"))
			mCurrentArticle.mArticleItemID = currentTagContents;
		else if (currentTag().equals("ArticleType"))
			mCurrentArticle.mArticleType = Article.ArticleType.valueOf(currentTagContents);
		else if (currentTag().equals("Article"))
			articles.add(mCurrentArticle);
		super.endElement(uri, localName, qName);
	}
}
