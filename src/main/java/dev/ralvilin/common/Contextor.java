package dev.ralvilin.common;

import android.content.Context;

/**
 * Holds the application Context so code without its own Context can reach one. Only the
 * application context is kept, so an Activity passed to init is not leaked.
 */
public class Contextor {

    private static Contextor instance;

    private Context mContext;

    /**
     * Creates the single instance on first use. getContext stays null until init is called.
     */
    public static Contextor getInstance() {
        if (instance == null)
            instance = new Contextor();
        return instance;
    }

    private Contextor() {

    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }
}
