package com.dralerix.melteno.template;

/** Holds the game's handler (its activity) for the Java side that answers the game. */
public class PubShareService {
    private static final PubShareService sInstance = new PubShareService();
    private GameBaseHandlerInterface mGameHandler;

    public static PubShareService getInstance() {
        return sInstance;
    }

    public void setGameHandler(GameBaseHandlerInterface handler) {
        mGameHandler = handler;
    }

    public GameBaseHandlerInterface getGameHandler() {
        return mGameHandler;
    }
}
