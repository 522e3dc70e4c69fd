/*
 * Holds named int constants, one per attribute name, with no state or methods. Each field is a
 * static final int set from a literal, so it is a compile-time constant that callers can use in
 * switch cases or annotation arguments.
 */
package app.res2;

/**
 * Fields are listed in alphabetical order, and their values rise in that same order, with gaps
 * between some neighbours.
 */
public final class AttrRes {
    public static final int alpha = 0x7f04002c;
    public static final int coordinatorLayoutStyle = 0x7f040143;
    public static final int font = 0x7f040212;
    public static final int fontProviderAuthority = 0x7f040215;
    public static final int fontProviderCerts = 0x7f040216;
    public static final int fontProviderFetchStrategy = 0x7f040217;
    public static final int fontProviderFetchTimeout = 0x7f040218;
    public static final int fontProviderPackage = 0x7f040219;
    public static final int fontProviderQuery = 0x7f04021a;
    public static final int fontStyle = 0x7f04021c;
    public static final int fontVariationSettings = 0x7f04021d;
    public static final int fontWeight = 0x7f04021e;
    public static final int keylines = 0x7f04027a;
    /**
     * The six layout_ entries share their prefix and stay in alphabetical order among themselves,
     * like the rest.
     */
    public static final int layout_anchor = 0x7f040285;
    public static final int layout_anchorGravity = 0x7f040286;
    public static final int layout_behavior = 0x7f040287;
    public static final int layout_dodgeInsetEdges = 0x7f0402b8;
    public static final int layout_insetEdge = 0x7f0402c2;
    public static final int layout_keyline = 0x7f0402c3;
    public static final int statusBarBackground = 0x7f0403eb;
    public static final int ttcIndex = 0x7f0404a6;
}
