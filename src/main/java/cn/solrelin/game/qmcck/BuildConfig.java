package cn.solrelin.game.qmcck;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
