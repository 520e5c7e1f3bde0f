/*
 * Part of the backend stand-in: the pictures it serves, each a plain solid shape with a word,
 * drawn on request (/images/<word>_<rrggbb>.png).
 */
package backend;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import javax.imageio.ImageIO;

class Images {

    /** The address of a picture showing a word on a colour. */
    static String url(String word, String rgb) {
        return "http://203.0.113.17/images/" + word + "_" + rgb + ".png";
    }

    static Backend.Raw draw(String name) {
        int cut = name.lastIndexOf('_');
        String word = cut < 0 ? name : name.substring(0, cut);
        Color color = cut < 0 ? Color.GRAY : new Color(Integer.parseInt(name.substring(cut + 1), 16));
        BufferedImage image = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 240, 160);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        // centred and no wider than the middle square, which a square view cropping the picture shows
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
        int width = g.getFontMetrics().stringWidth(word);
        if (width > 140) {
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28 * 140 / width));
        }
        g.drawString(word, (240 - g.getFontMetrics().stringWidth(word)) / 2, 90);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new Backend.Raw("image/png", out.toByteArray());
    }
}
