// The sides; every _All.pal holds one palette per side, in this order
public final class CharacterStats {
    public static String[] names = {"White", "Black"};

    public static final String getName(int index) {
        return names[index];
    }
}
