/*
 * Assigns each online remote user a highlight color, shows incoming chat lines in that color, and
 * sends lines typed into the pane. `counts` always stays sorted by usage, then by array index, so
 * its first entry is the least-used color and ties go to the lowest index. `userColor` records
 * which color each user holds. `init` must run first, because every other method reads the context
 * it stores. `setChatPane` links a pane so that typed lines reach `context.sendMessage`.
 */
package com.evtatix.client.chat;

import com.evtatix.client.session.EvtaTixUser;
import com.evtatix.client.session.ServiceClient;
import com.evtatix.client.session.ServiceClientContext;
import com.evtatix.client.util.ParameterMap;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A {@link ServiceClient} for the chat window.
 * 
 * @see {@link ChatPane}
 *
 */
public class ChatClient implements ServiceClient {

    /**
     * May be null. Incoming lines are still parsed but not shown until a pane is set.
     */
    private ChatPane chatPane;

    private ServiceClientContext context;

    /** Shared local user color */

    private static final Color LOCAL_USER_COLOR = Color.BLUE;

    /** List of colors to be used to highlight remote users contexts. */
    private static final Color USER_COLORS[] = { new Color(255, 0, 0), // red
            new Color(0, 128, 85), // dark turquoise
            new Color(255, 153, 0), // orange
            new Color(153, 51, 102), // purple
            new Color(247, 59, 220), // pink
            new Color(200, 219, 19), // mustard
            new Color(153, 153, 153) // gray
    };

    /** Current mapping of online user IDs to Colors in USER_COLORS */
    private Map<Integer, Color> userColor = new HashMap<Integer, Color>();

    /** Count of how often each color is used, least used first */
    private List<ColorCounter> counts = new ArrayList<ColorCounter>();

    /**
     * Resets all color bookkeeping, then gives a color to every user the context already lists,
     * except the local user.
     */
    public void init(ServiceClientContext context) {
        this.context = context;

        // set up counters
        counts.clear();
        userColor.clear();
        for (int i = 0; i < USER_COLORS.length; i++) {
            counts.add(new ColorCounter(i));
        }
        // With all counts at zero, this leaves the counters in index order, so the first user gets
        // index 0.
        Collections.sort(counts);

        for (EvtaTixUser u : context.getAllUsers()) {
            if (u != context.getLocalUser()) {
                remoteUserOnline(u);
            }
        }
    }

    public void processMessage(String header, String message) {
        if (header.equals("TEXT")) {
            try {
                // Any exception from parsing or rendering is caught below, and the line is
                // dropped.
                ParameterMap params = new ParameterMap(message);
                int id = params.getInteger("ID");
                String text = params.getString("TEXT");

                EvtaTixUser user = context.getUser(id);

                // Chat from unknown users and echoes of the local user are not shown.
                if (user != null && user.getID() != context.getLocalUser().getID() && chatPane != null) {
                    Color c = userColor.get(user.getID());
                    chatPane.appendChatLine(user.getDisplayName(), text, c);
                }

            } catch (Exception e) {
            }
        }
    }

    public void remoteUserOffline(EvtaTixUser user) {
        // Returns null when the user never got a color, so the loop below finds no match and no
        // count changes.
        Color color = userColor.remove(user.getID());

        for (ColorCounter c : counts) {
            // Identity comparison works because the stored values are the very elements of
            // `USER_COLORS`.
            if (color == USER_COLORS[c.index]) {
                c.count--;
                // Re-sorting keeps the least-used counter first. The break is required, since
                // continuing the for-each after sorting the `ArrayList` can throw
                // `ConcurrentModificationException`.
                Collections.sort(counts);
                break;
            }
        }
    }

    public void remoteUserOnline(EvtaTixUser user) {
        // Example: with 7 colors, users one to seven take indexes 0 to 6. All counts are then 1,
        // so the eighth user takes index 0 again.
        ColorCounter leastUsed = counts.get(0);
        userColor.put(user.getID(), USER_COLORS[leastUsed.index]);
        leastUsed.count++;
        Collections.sort(counts);
    }

    public ChatPane getChatPane() {
        return chatPane;
    }

    public void setChatPane(ChatPane chatPane) {
        // Detaches the old pane so its typed lines no longer go out through this client.
        if (this.chatPane != null) {
            this.chatPane.setCallBack(null);
        }

        this.chatPane = chatPane;

        if (chatPane != null) {
            chatPane.setCallBack(new ChatPaneCallBack());
        }
    }

    private class ChatPaneCallBack implements ChatPane.CallBack {
        public void lineEntered(String text) {
            context.sendMessage("TEXT", text);

            if (chatPane != null) {
                EvtaTixUser localUser = context.getLocalUser();
                // The local line is drawn here because `processMessage` ignores echoes from the
                // local user.
                chatPane.appendChatLine(localUser.getDisplayName(), text, LOCAL_USER_COLOR);
            }
        }
    }

    private class ColorCounter implements Comparable<ColorCounter> {
        int count;
        final int index;

        ColorCounter(int index) {
            this.index = index;
            this.count = 0;
        }

        public int compareTo(ColorCounter o) {
            // Plain subtraction orders by count, then by index; counts stay small, so it cannot
            // overflow.
            int res = this.count - o.count;
            if (res == 0) {
                res = this.index - o.index;
            }
            return res;
        }

        public String toString() {
            return "ColorCounter[ index=" + index + "\" count=" + count + "\" ]";
        }
    }

}
