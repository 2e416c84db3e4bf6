package dev.ralvilin.data;

import android.graphics.drawable.Drawable;

import dev.ralvilin.callback.MenuSelectedCallback;

/**
 * One entry of the side menu: its text, its icon and the action run when it is tapped.
 */
public class Menu {

    /**
     * There are no setters, so an entry is fixed once built.
     */
    private String menuText;
    private Drawable menuDrawableIcon;
    private MenuSelectedCallback menuSelectedCallback;

    /**
     * Each argument is stored as given, and the getters return it unchanged.
     */
    public Menu(String menuText, Drawable menuDrawableIcon, MenuSelectedCallback menuSelectedCallback) {
        this.menuText = menuText;
        this.menuDrawableIcon = menuDrawableIcon;
        this.menuSelectedCallback = menuSelectedCallback;
    }

    public String getMenuText() {
        return menuText;
    }

    public Drawable getMenuDrawableIcon() {
        return menuDrawableIcon;
    }

    public MenuSelectedCallback getMenuSelectedCallback() {
        return menuSelectedCallback;
    }
}
