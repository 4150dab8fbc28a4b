package com.norvevia.web;

public final class R {
    public static final class string {
        public static final int branch=0x7f08004d;
        public static final int library_name=0x7f080082;
        public static final int versionCode=0x7f0800e4;
        public static final int versionName=0x7f0800e5;
    }
}
