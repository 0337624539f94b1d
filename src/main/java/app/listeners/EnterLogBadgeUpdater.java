/*
 * Fills the four badge count views on the card screen from a review-count map. The reviewsCount
 * entry of the given map is parsed with StringUtils.toMap. Its thumb, cheerUp, like and
 * congratulation values go to tv_badge_count_1 through 4 in that order. Nothing happens when the
 * badge container is absent.
 */
package app.listeners;

import android.widget.TextView;

import app.card.packet.StringUtils;

import com.brimerix.sybeTia.R;

import java.util.HashMap;

// 배지 갯수를 설정하는 Runnable
public class EnterLogBadgeUpdater implements Runnable {
    public final CardPagerManager controller;
    public final HashMap reviewCounts;

    public EnterLogBadgeUpdater(CardPagerManager controller, HashMap reviewCounts) {
        this.controller = controller;
        this.reviewCounts = reviewCounts;
    }

    @Override
    public void run() {
        try {
            if (controller.badgeCounts == null) return;
            HashMap<String, Object> parsedCounts = StringUtils.toMap(reviewCounts.get("reviewsCount"));
            TextView thumbCountView = (TextView) controller.badgeCounts.findViewById(R.id.tv_badge_count_1);
            if (thumbCountView != null) {
                // A null parsed map or a missing key shows 0, and a view that isn't found is
                // skipped; for example, {thumb=3} gives "3" in the first view and "0" in the
                // others.
                int thumbCount = (parsedCounts != null && parsedCounts.containsKey("thumb")) ? (int) parsedCounts.get("thumb") : 0;
                thumbCountView.setText(Integer.valueOf(thumbCount).toString());
            }

            TextView cheerUpCountView = (TextView) controller.badgeCounts.findViewById(R.id.tv_badge_count_2);
            if (cheerUpCountView != null) {
                int cheerUpCount = (parsedCounts != null && parsedCounts.containsKey("cheerUp")) ? (int) parsedCounts.get("cheerUp") : 0;
                cheerUpCountView.setText(Integer.valueOf(cheerUpCount).toString());
            }

            TextView likeCountView = (TextView) controller.badgeCounts.findViewById(R.id.tv_badge_count_3);
            if (likeCountView != null) {
                int likeCount = (parsedCounts != null && parsedCounts.containsKey("like")) ? (int) parsedCounts.get("like") : 0;
                likeCountView.setText(Integer.valueOf(likeCount).toString());
            }

            TextView congratulationCountView = (TextView) controller.badgeCounts.findViewById(R.id.tv_badge_count_4);
            if (congratulationCountView != null) {
                int congratulationCount = (parsedCounts != null && parsedCounts.containsKey("congratulation")) ? (int) parsedCounts.get("congratulation") : 0;
                congratulationCountView.setText(Integer.valueOf(congratulationCount).toString());
            }

        } catch (Exception e) {
            // Any exception, such as a count that isn't an Integer failing the cast, stops the
            // remaining views and is only printed.
            e.printStackTrace();
        }
    }
}
