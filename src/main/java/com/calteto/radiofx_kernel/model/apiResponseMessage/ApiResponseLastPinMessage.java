package com.calteto.radiofx_kernel.model.apiResponseMessage;

/** A chat message: its poster, the text and the text after the profanity filter. */
public class ApiResponseLastPinMessage {

    private User user;
    private String text;
    private String sanitizedText;

    public User getUser() {
        return user;
    }

    public String getText() {
        return text;
    }

    public String getSanitizedText() {
        return sanitizedText;
    }

    public static class User {

        private String name;

        public String getName() {
            return name;
        }
    }
}
