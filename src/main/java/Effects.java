/**
 * Global effect switches. Bit 0x40 (read by Monster) makes monsters sharper and always try their
 * skills; nothing in this game sets it.
 */
public class Effects {
    public static int flags = 0;
}
