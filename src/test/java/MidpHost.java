import java.io.InputStream;
import java.util.ArrayList;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Starts MicroEmulator's default device without a MIDlet, as its Headless host does, so that a
 * test can make the game's canvas and drive it.
 */
final class MidpHost {
    /**
     * The emulator is set up once per JVM; a new Game is still made on every call.
     */
    private static boolean started;

    static Game game() {
        if (!started) {
            started = true;
            final EmulatorContext context = new EmulatorContext() {
                final DisplayComponent component = new NoUiDisplayComponent();
                final InputMethod input = new J2SEInputMethod();
                // The display needs the context, so it is made inside it.
                final DeviceDisplay display = new J2SEDeviceDisplay(this);
                final FontManager fonts = new J2SEFontManager();

                public DisplayComponent getDisplayComponent() {
                    return component;
                }

                public InputMethod getDeviceInputMethod() {
                    return input;
                }

                public DeviceDisplay getDeviceDisplay() {
                    return display;
                }

                public FontManager getDeviceFontManager() {
                    return fonts;
                }

                // MidpHost is in the default package, so relative names resolve from the classpath
                // root.
                public InputStream getResourceAsStream(final String name) {
                    return MidpHost.class.getResourceAsStream(name);
                }

                public boolean platformRequest(final String url) {
                    return false;
                }
            };
            // No MIDlet parameters; the device comes from MicroEmulator's bundled default
            // descriptor.
            new Common(context).initParams(new ArrayList(), new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        }
        // Statics, set on every call so no test waits on a bot or the showdown.
        Game.botDelay = 0;
        Game.showdownDelay = 0;
        return new Game(null, null);
    }

    /**
     * A card byte as Game deals them, from "As", "Td", "2c".
     */
    static byte card(final String s) {
        // Suit times 13 plus rank: "As" is 3 * 13 + 12 = 51, "Td" 1 * 13 + 8 = 21, "2c" 0. A
        // character in neither string adds -1 and gives a wrong byte.
        return (byte) ("cdhs".indexOf(s.charAt(1)) * 13 + "23456789TJQKA".indexOf(s.charAt(0)));
    }

    /**
     * Starts a hand with the given dealer and hole cards (two a player, by index; null for a
     * player who is not seated), the blinds posted, as Game.playHand does.
     */
    static void deal(final int dealer, final String[] holes) {
        // holes needs an entry for each of the playerCount players.
        for (int i = 0; i < Game.playerCount; ++i) {
            Game.players[i].reset();
            Game.seated[i] = holes[i] != null;
            Game.players[i].folded = holes[i] == null;
        }
        Game.boardCount = 0;
        Game.street = 2;
        Game.dealerIndex = dealer;
        Game.dealer = Game.players[dealer];
        Game.startStreet();
        Game.postBlinds();
        for (int i = 0; i < Game.playerCount; ++i) {
            if (holes[i] != null) {
                Game.players[i].addCard(card(holes[i].substring(0, 2)));
                Game.players[i].addCard(card(holes[i].substring(2, 4)));
            }
        }
    }

    /**
     * Moves the street's bets into the pot and deals board cards, as Game.playHand does.
     */
    static void board(final String cards) {
        // The old street's bets reach the pot before the next street starts; both branches advance
        // the street by one.
        Game.endStreet();
        Game.street = (Game.street == 2) ? 3 : Game.street + 1;
        Game.startStreet();
        // cards is read in pairs; an odd length throws at the last substring.
        for (int i = 0; i < cards.length(); i += 2) {
            Game.dealBoardCard(card(cards.substring(i, i + 2)));
        }
    }
}
