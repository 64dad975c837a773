package com.BraleVik.PhotoCollage;

public final class BuildConfig {
	public final static boolean DEBUG = Boolean.parseBoolean("false");
}
