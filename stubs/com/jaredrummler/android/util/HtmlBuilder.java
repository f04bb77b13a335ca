package com.jaredrummler.android.util;

/**
 * Stand-in for Jared Rummler's {@code HtmlBuilder} (com.jaredrummler:html-builder, not served by
 * any reachable registry): builds HTML text for {@code Html.fromHtml}, piece by piece.
 * {@code toString()} gives the HTML built so far.
 */
public class HtmlBuilder {
    private final StringBuilder html = new StringBuilder();

    /** Starts a {@code <font>} tag; it is written when {@link Font#close()} is called. */
    public Font font() {
        return new Font(this);
    }

    public HtmlBuilder append(String text) {
        html.append(text);
        return this;
    }

    /** Opens a bold tag; what follows is bold. */
    public HtmlBuilder b() {
        html.append("<b>");
        return this;
    }

    @Override
    public String toString() {
        return html.toString();
    }

    /**
     * A {@code <font>} tag: its colour and its text.
     */
    public static class Font {
        private final HtmlBuilder builder;
        private String color;
        private String text = "";

        Font(HtmlBuilder builder) {
            this.builder = builder;
        }

        /** The colour's alpha is dropped: 0xFF42A8D0 gives {@code #42A8D0}. */
        public Font color(int color) {
            this.color = String.format("#%06X", 0xFFFFFF & color);
            return this;
        }

        public Font text(String text) {
            this.text = text;
            return this;
        }

        /** Writes the tag into the builder and returns the builder. */
        public HtmlBuilder close() {
            builder.append("<font");
            if (color != null) {
                builder.append(" color=\"").append(color).append("\"");
            }
            return builder.append(">").append(text).append("</font>");
        }
    }
}
