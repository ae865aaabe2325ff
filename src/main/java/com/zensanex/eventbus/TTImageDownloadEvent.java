/*
 * Event object carrying an image URL string, supplied by its constructor.
 */
package com.zensanex.eventbus;

public class TTImageDownloadEvent {
    public String imageUrl;

    public TTImageDownloadEvent(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
