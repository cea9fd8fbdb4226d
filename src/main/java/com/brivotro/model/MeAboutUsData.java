/*
 * Carries a single exposed content string mapped by Gson.
 */
package com.brivotro.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class MeAboutUsData implements Serializable{
	@Expose
	public String content;
}
