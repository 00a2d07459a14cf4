package com.zaltedor.antivirus.security.android.utils;

/** One entry of the app's data files: a title and its description. */
public class Logs {
    private final String title;
    private final String description;

    public Logs(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
