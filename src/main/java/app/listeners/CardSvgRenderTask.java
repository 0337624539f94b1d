/*
 * Draws a wallet card's face from an SVG template and then sets the card's status;
 * WalletCardView.loadCard posts this task to the UI thread after it has filled cardType and the
 * start and end dates. The template comes Base64-encoded from SupremaAc.getUserName for the card's
 * cardId. Each text group in it is rewritten: its id picks a value from the card data, the meta
 * JSON or the formatted period, and the value is split into tspan lines that fit the group's width
 * on the current screen. The finished SVG becomes the card's PictureDrawable and is shown through
 * refreshImage. A card without a cardId is left untouched; an empty template or a parse error
 * skips the picture but not the status update.
 */
package app.listeners;

import android.graphics.Point;
import android.graphics.drawable.PictureDrawable;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import app.card.EnvConfig;
import app.card.packet.JsonConverter;
import app.card.packet.StringUtils;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.brimerix.sybeTia.MainActivity;
import com.brimerix.sybeTia.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CardSvgRenderTask implements Runnable {
    public final WalletCardView card;

    public CardSvgRenderTask(WalletCardView walletCardView) {
        this.card = walletCardView;
    }

    public void run() {
        // The card id is read from the data map; when it is empty the task returns without drawing
        // or touching the status.
        String cardId = StringUtils.toStr(this.card.data.get("cardId"));
        if (!StringUtils.isEmpty(cardId)) {
            String encodedImage = SupremaAc.getInstance().getUserName(cardId);
            // An empty template skips the drawing below but still falls through to the status
            // update at the end.
            if (!StringUtils.isEmpty(encodedImage)) {
                // Flag 0 is Base64.DEFAULT; the bytes become the SVG text in the platform default
                // charset.
                byte[] decoded = Base64.decode(encodedImage, 0);
                String svg = new String(decoded);
                SceneCard scene = this.card;
                String meta = StringUtils.toStr(scene.data.get("meta"));
                // Values not found in the card data are looked up in this map, parsed from the
                // card's meta JSON; the lookup below allows it to be null.
                HashMap<String, Object> metaMap = JsonConverter.getInstance().jsonToMap(meta);
                // every text group of the template is filled with the matching card value
                Matcher textMatcher = Pattern.compile("<g.*?[\n\t]?.*</tspan>").matcher(svg);
                // Matcher.appendReplacement writes into a StringBuffer, which collects the
                // template with each matched group swapped for its rewritten form.
                StringBuffer buffer = new StringBuffer();
                while (textMatcher.find()) {
                    String element = textMatcher.group().trim();
                    Matcher alignmentMatcher = Pattern.compile("alignment=\"\\w+").matcher(element);
                    boolean hasAlignment = alignmentMatcher.find();
                    String replacement = "";
                    // Without an alignment attribute the text is centred with "middle".
                    String alignment = hasAlignment ? alignmentMatcher.group().replace("alignment=\"", "") : "middle";
                    // The first id attribute in the group names the card field to show; with no id
                    // the lookups below use an empty key.
                    Matcher idMatcher = Pattern.compile("id=\".*?\"").matcher(element);
                    String fieldId;
                    if (idMatcher.find()) {
                        fieldId = idMatcher.group().replace("id=\"", "").replace("\"", "");
                    } else {
                        fieldId = "";
                    }
                    Matcher widthMatcher = Pattern.compile("width=\"[0-9]+(.[0-9]+)?").matcher(element);
                    float width;
                    if (widthMatcher.find()) {
                        // Width and font size fall back to 0 when absent; a width of 0 turns off
                        // wrapping and puts the whole value on one line.
                        width = Float.valueOf(widthMatcher.group().replace("width=\"", ""));
                    } else {
                        width = 0.0F;
                    }
                    Matcher fontSizeMatcher = Pattern.compile("font-size=\"[0-9]+(.[0-9]+)?").matcher(element);
                    float fontSize;
                    if (fontSizeMatcher.find()) {
                        fontSize = Float.valueOf(fontSizeMatcher.group().replace("font-size=\"", ""));
                    } else {
                        fontSize = 0.0F;
                    }
                    Matcher yMatcher = Pattern.compile("y=\"-?[0-9]+(.[0-9]+)?").matcher(element);
                    // The first y value, which may be negative, places the first line; later lines
                    // go below it.
                    float y = yMatcher.find() ? Float.valueOf(yMatcher.group().replace("y=\"", "")).floatValue() : 0.0F;
                    // Each line's x follows the alignment: with width 100, "start" gives -50,
                    // "end" gives 50 and anything else 0, matching the text-anchor added below.
                    float x = "start".equals(alignment) ? -(width / 2.0F) : "end".equals(alignment) ? width / 2.0F : 0.0F;
                    String value;
                    if ("period".equals(fieldId)) {
                        value = scene.formatPeriod(scene.startDate, scene.endDate, null);
                    } else if ("phone".equals(fieldId)) {
                        // Only the part after the first comma is shown when there is one, so "a,b"
                        // shows "b"; without a comma the whole value is shown.
                        String[] parts = StringUtils.toStr(scene.data.get(fieldId)).split(",");
                        if (parts.length >= 2) {
                            value = parts[1];
                        } else {
                            value = parts[0];
                        }
                    } else {
                        HashMap data = scene.data;
                        // The card data map wins over the meta map; a field in neither shows as an
                        // empty string.
                        if (data != null && data.containsKey(fieldId)) {
                            value = StringUtils.toStr(scene.data.get(fieldId));
                        } else if (metaMap == null || !metaMap.containsKey(fieldId)) {
                            value = "";
                        } else {
                            value = StringUtils.toStr(metaMap.get(fieldId));
                        }
                        // Values with &, < or > are wrapped in CDATA so the SVG parser reads them
                        // as text; the period and phone values skip this step.
                        if (value.contains("&") || value.contains("<") || value.contains(">")) {
                            value = StringUtils.format("<![CDATA[%s]]>", new Object[]{value});
                        }
                    }
                    // Every text element gets a text-anchor matching the alignment, and each fill
                    // colour between "fill:" and ";" becomes gold for the "name" field and gray
                    // for all others.
                    String styled = element.replaceAll("<text ", StringUtils.format("<text text-anchor=\"%s\" ", new Object[]{alignment}))
                            .replaceAll("(?<=fill:)(.*?)(?=;)",
                            fieldId.equals("name") ? "rgb(209, 173, 99)" : "rgb(133, 136, 138)");
                    try {
                        // The TextView is never shown; it only supplies a Paint at the group's
                        // font size to measure how wide a run of characters is in pixels.
                        TextView textView = new TextView(scene.context);
                        textView.setTextSize(fontSize);
                        Point point = new Point();
                        ((MainActivity) scene.context).getWindowManager().getDefaultDisplay().getSize(point);
                        // screen pixels per template unit, the card being 250 units wide at 65% of the screen
                        float scale = point.x * 0.65F / 250.0F;
                        String lines = "";
                        int start = 0;
                        int lineIndex = 0;
                        // Cuts the value into lines; without a width the first count already
                        // covers the rest of the value and the inner loop does not run.
                        while (value.length() > start) {
                            int count = width > 0.0F ? 1 : value.length();
                            // take as many characters as still fit into the field width
                            while (width > 0.0F && value.length() >= start + count) {
                                // Measured pixels are divided by scale to compare in template
                                // units. The count > 1 guard keeps at least one character per
                                // line, so the loop always moves on. Example: if "ABC" fits and
                                // "ABCD" does not, count goes 2, 3, 4, then back to 3 and the line
                                // is "ABC".
                                if (count > 1 && textView.getPaint().measureText(value.substring(start, start + count)) / scale > width) {
                                    count--;
                                    break;
                                }
                                count++;
                            }
                            // Once the inner loop runs past the end of the value, count can exceed
                            // what is left, so end is clamped: with "DE" left, count reaches 3 but
                            // end stops at the value's length.
                            int end = Math.min(count + start, value.length());
                            String line = value.substring(start, end);
                            // Lines stack by the font size: with y 20 and font size 12 they sit at
                            // 20, 32 and 44.
                            lines = lines + StringUtils.format("<tspan x=\"%f\" y=\"%f\">%s</tspan>", new Object[]{x, lineIndex * fontSize + y, line});
                            lineIndex++;
                            start = end;
                        }
                        // The greedy pattern replaces everything from the first tspan to the last
                        // closing tag with the new lines; quoteReplacement keeps $ and \ in values
                        // literal.
                        replacement = styled.replaceAll("<tspan.*</tspan>", Matcher.quoteReplacement(lines));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // quoteReplacement stops $ and \ in the rewritten group from being read as
                    // group references.
                    textMatcher.appendReplacement(buffer, Matcher.quoteReplacement(replacement));
                }
                // Copies the rest of the template after the last matched group.
                textMatcher.appendTail(buffer);
                // A plain text replace, not a regex, puts the data map's userImage value in place
                // of the $userImage$ placeholder.
                String rendered = buffer.toString().replace("$userImage$", StringUtils.toStr(scene.data.get("userImage")));
                try {
                    SVG cardSvg = SVG.getFromString(rendered);
                    ImageView imageView = (ImageView) this.card.view.findViewById(R.id.custom_image);
                    // The picture is stored on the card before refreshImage, which reads it from
                    // the drawable field.
                    this.card.drawable = new PictureDrawable(cardSvg.renderToPicture());
                    imageView.setClipToOutline(true);
                    this.card.refreshImage();
                } catch (SVGParseException e) {
                    e.printStackTrace();
                    String tag = this.card.simpleName;
                    boolean debug = EnvConfig.isDev;
                }
            }
            // The status is set whenever the card has a cardId, even after an empty template or a
            // parse error.
            SceneCard target;
            int state;
            // Type "0" sets pauseState 1, so updateStatusView always receives status here, and then
            // the status is 2. Other types get 9 when the network status is not 1, and otherwise
            // their status.
            if ("0".equals(this.card.cardType)) {
                SceneCard scene = this.card;
                scene.pauseState = 1;
                scene.updateStatusView(scene.pauseState == 1 ? scene.status : 4);
                target = this.card;
                state = 2;
            } else if (SupremaAc.getInstance().getNetworkStatus() != 1) {
                target = this.card;
                state = 9;
            } else {
                target = this.card;
                state = target.status;
            }
            target.setStatus(state);
        }
    }
}
