package com.priredor.api.handlers;

import com.priredor.api.Article;

import java.util.ArrayList;

/**
 * Adds no parsing of its own. getArticles returns the handler's own list.
 */
public class ChannelHandler extends AppHandler {

	private ArrayList<Article> articles = new ArrayList<Article>();

	public ArrayList<Article> getArticles() {
		return articles;
	}

}
