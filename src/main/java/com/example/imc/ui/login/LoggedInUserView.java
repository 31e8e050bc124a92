package com.example.imc.ui.login;

/**
 * Class exposing authenticated user details to the UI.
 */
class LoggedInUserView {
    /**
     * Set only by the constructor and never changed afterwards.
     */
    private String displayName;
    String getDisplayName() {
        return displayName;
    }

    LoggedInUserView(String displayName) {
        this.displayName = displayName;
    }


}
