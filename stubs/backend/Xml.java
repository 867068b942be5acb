// Part of the stand-in for the backend servers (which can't be had here): writes the XML bodies
// that the app's Simple XML converter reads.
package backend;

/**
 * A small XML writer: nested elements with escaped text. Null values leave their element out.
 */
final class Xml {

    private final StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

    Xml open(String name) {
        out.append('<').append(name).append('>');
        return this;
    }

    Xml close(String name) {
        out.append("</").append(name).append('>');
        return this;
    }

    Xml element(String name, Object value) {
        if (value != null) {
            open(name);
            escape(String.valueOf(value));
            close(name);
        }
        return this;
    }

    private void escape(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<':
                    out.append("&lt;");
                    break;
                case '>':
                    out.append("&gt;");
                    break;
                case '&':
                    out.append("&amp;");
                    break;
                case '"':
                    out.append("&quot;");
                    break;
                default:
                    out.append(c);
            }
        }
    }

    @Override
    public String toString() {
        return out.toString();
    }
}
