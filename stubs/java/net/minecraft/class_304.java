// Host stand-in: KeyMapping.
package net.minecraft;

public class class_304 {
    private final int key;

    /**
     * Name and category are dropped here and the key is fixed, unlike the real mapping, which can
     * be rebound.
     */
    public class_304(String name, int key, String category) { this.key = key; }
    public boolean method_1417(class_11908 event) { return event.comp_4795() == key; }
}
