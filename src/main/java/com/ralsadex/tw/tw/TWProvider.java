/*
 * Base class for named resolvers; each subclass maps a TWPath to a TWObject.
 */
package com.ralsadex.tw.tw;

public abstract class TWProvider {
	private String name;
	
	protected TWProvider(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public abstract TWObject resolve(TWPath path);
}
