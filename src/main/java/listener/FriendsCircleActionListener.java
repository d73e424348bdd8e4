package listener;

import android.graphics.Rect;

import java.util.List;

/**
 * Taps in a friends-circle row: the row position, the action ("", "download", "share", "img"),
 * the photo index for "img", and the screen rects of the row's photos (null when not needed).
 */
public interface FriendsCircleActionListener {

    void onAction(int position, String actionName, int actionValue, List<Rect> location);
}
