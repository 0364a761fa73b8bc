// Host stand-in: Font: every glyph 6 wide (bold 7), § codes 0.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_327 {
    private static int width(String s, class_5348 style) {
        boolean bold = style instanceof class_5250 c && c.styles.contains(class_124.field_1067);
        return s.replaceAll("§.", "").length() * (bold ? 7 : 6);
    }

    public int method_1727(String s) { return width(s, null); }
    public int method_27525(class_5348 text) { return width(text.method_10851(), text); }
    public String method_27523(String s, int maxWidth) {
        int n = 0;
        while (n < s.length() && width(s.substring(0, n + 1), null) <= maxWidth) n++;
        return s.substring(0, n);
    }
    public List<class_5481> method_1728(class_5348 text, int maxWidth) {
        List<class_5481> out = new ArrayList<>();
        String line = "";
        for (String word : (text.method_10851() + " \n").split(" ")) {
            String next = line.isEmpty() ? word : line + " " + word;
            // A word wider than maxWidth stays whole on its own line here, while the real font
            // breaks it inside the word.
            if (word.equals("\n") || !line.isEmpty() && width(next, text) > maxWidth) {
                class_5250 c = class_2561.method_43470(line);
                if (text instanceof class_5250 s) c.styles.addAll(s.styles);
                out.add(c);
                next = word;
            }
            line = next;
        }
        return out;
    }
}
