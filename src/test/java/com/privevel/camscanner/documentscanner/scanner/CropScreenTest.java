/*
 * Robolectric tests of the crop screen Polygon_ViewScreen and of the colour screen
 * Activity_ColorPic, on the host that ScanTestSupport sets up. openCropScreen writes a drawn page
 * photo as a JPEG into the cache's ImageCompressor folder, passes its path under imageTest1 and
 * idles the looper. The tests then click the screen's controls and read its fields imageView,
 * rotatedBitmap, filtered and result. The folder a saved page goes to follows the count value in
 * the Prefs shared preferences, which each saving test sets first. The other tests build the
 * activity without setup and, after OpenCVLoader.initDebug, call its OpenCV routines directly or
 * check OpenCV's Bitmap and Mat conversions.
 */
package com.privevel.camscanner.documentscanner.scanner;

import static com.privevel.camscanner.documentscanner.scanner.ScanTestSupport.idle;
import static com.privevel.camscanner.documentscanner.scanner.ScanTestSupport.page;
import static com.privevel.camscanner.documentscanner.scanner.ScanTestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privevel.camscanner.documentscanner.R;
import com.privevel.camscanner.documentscanner.scanner.activities.Activity_ColorPic;
import com.privevel.camscanner.documentscanner.scanner.activities.Activity_ShowPhoto;
import com.privevel.camscanner.documentscanner.scanner.activities.Polygon_ViewScreen;
import com.privevel.camscanner.documentscanner.scanner.helper.DB_Helper;
import com.privevel.camscanner.documentscanner.scanner.models.Utils;
import com.privevel.camscanner.documentscanner.scanner.models.View_Polygon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CropScreenTest {
    private Application app;

    @Before
    public void setUp() {
        app = ScanTestSupport.setUpHost();
    }

    private Polygon_ViewScreen openCropScreen(Bitmap photo) throws Exception {
        // The same cache folder where the gallery flow in ScannerJobsTest finds the compressed
        // picture.
        File file = ScanTestSupport.writeJpeg(photo, new File(app.getCacheDir(), "ImageCompressor/photo.jpg"));
        Intent intent = new Intent(app, Polygon_ViewScreen.class).putExtra("imageTest1", file.getPath());
        // setup runs create, start and resume; the idle that follows runs layout and posted work,
        // so the polygon and the picture are in place.
        Polygon_ViewScreen screen = Robolectric.buildActivity(Polygon_ViewScreen.class, intent).setup().get();
        idle();
        return screen;
    }

    /**
     * Casts to BitmapDrawable, so any other kind of drawable throws ClassCastException.
     */
    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** The host's bitmaps keep no pixels of a turned picture; a blank one of its size stands in. */
    private static void standInForTheTurnedPicture(Polygon_ViewScreen screen) {
        // Keeps the turned bitmap's width and height but gives it a new blank ARGB_8888 bitmap, so
        // the warp on submit has readable pixels of the right size.
        screen.rotatedBitmap = Bitmap.createBitmap(screen.rotatedBitmap.getWidth(), screen.rotatedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
    }

    @Test
    public void cropScreenDragsRotatesFiltersAndSavesTheWarpedPage() throws Exception {
        // count 3 makes the next document folder SCANNER_NAME + 3, which the end of the test
        // lists.
        app.getSharedPreferences("Prefs", 0).edit().putInt("count", 3).commit();
        // A 600 x 800 photo with the page inset 100 px on every side.
        Polygon_ViewScreen screen = openCropScreen(page(600, 800, 100, 100, 500, 100, 500, 700, 100, 700));
        View_Polygon polygon = screen.findViewById(R.id.polygonView);
        assertEquals(View.VISIBLE, polygon.getVisibility());
        Bitmap shown = shown(screen.imageView);
        Map<Integer, PointF> points = polygon.getPoints();
        assertEquals(4, points.size());

        // A finger drags the top-left corner; the magnifier on the other side shows the picture.
        int pad = (int) app.getResources().getDimension(R.dimen.scanPadding);
        PointF topLeft = points.get(0);
        touch(polygon, MotionEvent.ACTION_DOWN, pad + topLeft.x, pad + topLeft.y);
        touch(polygon, MotionEvent.ACTION_MOVE, pad + 40, pad + 50);
        // Points are stored without the padding: a move to (pad + 40, pad + 50) leaves corner 0 at
        // (40, 50).
        assertEquals(new PointF(40, 50), polygon.getPoints().get(0));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.end_mag_container).getVisibility());
        assertNotNull(((ImageView) screen.findViewById(R.id.end_mag)).getDrawable());
        touch(polygon, MotionEvent.ACTION_UP, pad + 40, pad + 50);
        // The magnifier is shown only while the finger is down; the UP hides it again.
        assertEquals(View.GONE, screen.findViewById(R.id.end_mag_container).getVisibility());

        // Full selection puts the corners back on the whole picture.
        screen.findViewById(R.id.expandSelection_cont).performClick();
        idle();
        // Corner 3 lands on (width, height) of the picture captured before any filter or rotation,
        // which is the bottom-right corner of the whole picture.
        assertEquals(new PointF(shown.getWidth(), shown.getHeight()), polygon.getPoints().get(3));

        // Each filter marks its label; B&W leaves only black and white pixels.
        int blue = app.getResources().getColor(R.color.blue);
        // The loop clicks B&W last, so filtered holds the B&W picture once the loop ends.
        int[][] filters = {{R.id.myImageViewGray, R.id.myTextViewGray}, {R.id.myImageViewLighten, R.id.myTextViewLighten},
                {R.id.myImageViewEnhance, R.id.myTextViewEnhance}, {R.id.myImageViewNormal, R.id.myTextViewNormal},
                {R.id.myImageViewBW, R.id.myTextViewBW}};
        for (int[] filter : filters) {
            screen.findViewById(filter[0]).performClick();
            assertEquals(blue, ((TextView) screen.findViewById(filter[1])).getCurrentTextColor());
        }
        Bitmap bw = screen.filtered;
        // Samples every seventh pixel of the middle row; masking off alpha leaves 0 for black and
        // 0xFFFFFF for white, and the hex value is the failure message.
        for (int x = 0; x < bw.getWidth(); x += 7) {
            int c = bw.getPixel(x, bw.getHeight() / 2) & 0xFFFFFF;
            assertTrue(Integer.toHexString(c), c == 0 || c == 0xFFFFFF);
        }

        // Rotating left, then right, turns the shown picture a quarter each way.
        screen.findViewById(R.id.rotateleft_cont).performClick();
        // Width and height swap as soon as the click returns, before any idling; after the right
        // turn the width is back to the first value.
        assertEquals(shown.getHeight(), shown(screen.imageView).getWidth());
        assertEquals(shown.getWidth(), shown(screen.imageView).getHeight());
        idle();
        screen.findViewById(R.id.rotateright_cont).performClick();
        assertEquals(shown.getWidth(), shown(screen.imageView).getWidth());
        idle();

        // Submit warps the corners to an upright page and saves it as the next document's page.
        standInForTheTurnedPicture(screen);
        screen.findViewById(R.id.submit_cont).performClick();
        idle();
        // Because count was 3, submit saves into files/PdfScanner/SCANNER_NAME3, where exactly one
        // page file is expected.
        File[] pages = new File(app.getFilesDir(), "PdfScanner/" + Utils.SCANNER_NAME + "3").listFiles();
        assertEquals(1, pages.length);
        Bitmap saved = BitmapFactory.decodeFile(pages[0].getPath());
        // The decoded file has result's width and height, so result is what was written.
        assertEquals(screen.result.getWidth(), saved.getWidth());
        assertEquals(screen.result.getHeight(), saved.getHeight());
        // The page path is recorded under document id 3, and the screen goes on to
        // Activity_ShowPhoto with that folder name.
        assertTrue(new DB_Helper(app).getAllPath(3).contains(pages[0].getAbsolutePath()));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Activity_ShowPhoto.class.getName(), next.getComponent().getClassName());
        assertEquals(Utils.SCANNER_NAME + "3", next.getStringExtra("directory_name"));
    }

    @Test
    public void cornersOfADrawnPageAreFoundInCornerOrderElseTheWholePictureIsTaken() throws Exception {
        // buildActivity without setup constructs the activity but runs no lifecycle, which is
        // enough to call getOutlinePoints once OpenCV is loaded.
        Polygon_ViewScreen screen = Robolectric.buildActivity(Polygon_ViewScreen.class).get();
        OpenCVLoader.initDebug();
        int[] q = {100, 100, 500, 100, 500, 700, 100, 700};
        // A page drawn with exact corners must be found within 25 px of each one.
        assertCorners(q, screen.getOutlinePoints(page(600, 800, q), false), 25);
        // With all corners at 0 every edge test gives 0, which passes, so every pixel is
        // page-coloured and there is no outline to find. The result is then the whole picture,
        // with corner 0 at (20, 20) and corner 3 at (600, 800).
        Map<Integer, PointF> none = screen.getOutlinePoints(page(600, 800, 0, 0, 0, 0, 0, 0, 0, 0), false);
        assertEquals(new PointF(20, 20), none.get(0));
        assertEquals(new PointF(600, 800), none.get(3));
    }

    @Test
    public void cornersOfATiltedPageAreFound() {
        Polygon_ViewScreen screen = Robolectric.buildActivity(Polygon_ViewScreen.class).get();
        OpenCVLoader.initDebug();
        // a 400 × 560 page turned 15° about the picture's centre
        int[] q = {179, 78, 566, 181, 421, 722, 34, 619};
        // The tilted page is held to a 5 px tolerance.
        assertCorners(q, screen.getOutlinePoints(page(600, 800, q), false), 5);
    }

    /** Keys 0..3 of the found corners are top-left, top-right, bottom-left and bottom-right. */
    private static void assertCorners(int[] q, Map<Integer, PointF> found, float within) {
        // q lists the corners as top-left, top-right, bottom-right, bottom-left, while the found
        // keys put bottom-left before bottom-right, so the last two pairs of q trade places: key 2
        // expects (q[6], q[7]).
        int[][] expected = {{q[0], q[1]}, {q[2], q[3]}, {q[6], q[7]}, {q[4], q[5]}};
        for (int k = 0; k < 4; k++) {
            // The key index in the message tells which corner and which axis failed.
            assertEquals("x" + k, expected[k][0], found.get(k).x, within);
            assertEquals("y" + k, expected[k][1], found.get(k).y, within);
        }
    }

    @Test
    public void rotatingAfterAFilterSavesTheRotatedPage() throws Exception {
        // count 4 sends the saved page to folder SCANNER_NAME4.
        app.getSharedPreferences("Prefs", 0).edit().putInt("count", 4).commit();
        Polygon_ViewScreen screen = openCropScreen(page(600, 800, 100, 100, 500, 100, 500, 700, 100, 700));
        screen.findViewById(R.id.myImageViewGray).performClick();
        // Glide shows the filtered picture from threads of its own.
        for (int i = 0; i < 200 && screen.imageView.getDrawable() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        screen.findViewById(R.id.rotateleft_cont).performClick();
        idle();
        // A blank bitmap of the turned size before submit, as in the first test.
        standInForTheTurnedPicture(screen);
        screen.findViewById(R.id.submit_cont).performClick();
        idle();
        File page = new File(app.getFilesDir(), "PdfScanner/" + Utils.SCANNER_NAME + "4").listFiles()[0];
        Bitmap saved = BitmapFactory.decodeFile(page.getPath());
        // The 600 x 800 photo is portrait, so a left quarter turn must save a page wider than it
        // is tall; the size is the failure message.
        assertTrue(saved.getWidth() + " x " + saved.getHeight(), saved.getWidth() > saved.getHeight());
    }

    @Test
    public void theWarpIsAsWideAsTheShorterEdge() {
        Polygon_ViewScreen screen = Robolectric.buildActivity(Polygon_ViewScreen.class).get();
        OpenCVLoader.initDebug();
        // top edge 300 wide, bottom 280; left side 400 high, right 420
        Bitmap out = screen.getScannedBitmaps(page(600, 800, 0, 0, 599, 0, 599, 799, 0, 799), 100, 100, 400, 80, 110, 500, 390, 500);
        // Width is the smaller of 300 and 280, and height the smaller of 400 and 420.
        assertEquals(280, out.getWidth());
        assertEquals(400, out.getHeight());
    }

    @Test
    public void bitmapsAndMatsConvertWithOneThreeAndFourChannels() {
        OpenCVLoader.initDebug();
        // One opaque pixel, and one red pixel with alpha 0x80.
        Bitmap bitmap = Bitmap.createBitmap(new int[]{0xFF102030, 0x80FF0000}, 2, 1, Bitmap.Config.ARGB_8888);
        Mat rgba = new Mat();
        // With the flag true, bitmapToMat gives RGBA with alpha divided out: channel 0 holds 0x10
        // for the first pixel and 255 for the red one, and channel 3 keeps alpha 0x80.
        org.opencv.android.Utils.bitmapToMat(bitmap, rgba, true);
        assertEquals(CvType.CV_8UC4, rgba.type());
        assertEquals(0x10, (int) rgba.get(0, 0)[0]);
        assertEquals(0x30, (int) rgba.get(0, 0)[2]);
        assertEquals(255, (int) rgba.get(0, 1)[0]);
        assertEquals(0x80, (int) rgba.get(0, 1)[3]);
        // Without the flag the Mat holds premultiplied values, as Android's buffer does.
        org.opencv.android.Utils.bitmapToMat(bitmap, rgba);
        // Premultiplied red is 255 * 0x80 / 255 = 128.
        assertEquals(128, (int) rgba.get(0, 1)[0]);
        Bitmap back = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        // Converting the premultiplied Mat back without the flag restores both colours exactly,
        // alpha included.
        org.opencv.android.Utils.matToBitmap(rgba, back);
        assertEquals(0xFF102030, back.getPixel(0, 0));
        assertEquals(0x80FF0000, back.getPixel(1, 0));

        // A 3-channel Mat becomes opaque RGB: (1, 2, 3) is 0xFF010203.
        org.opencv.android.Utils.matToBitmap(new Mat(1, 2, CvType.CV_8UC3, new Scalar(1, 2, 3)), back);
        assertEquals(0xFF010203, back.getPixel(1, 0));
        // A one-channel Mat spreads its value over red, green and blue: 7 becomes 0xFF070707.
        org.opencv.android.Utils.matToBitmap(new Mat(1, 2, CvType.CV_8UC1, new Scalar(7)), back, true);
        assertEquals(0xFF070707, back.getPixel(0, 0));
    }

    @Test
    public void colourScreenSubmittedUntouchedSavesTheOriginalAsNormalShows() throws Exception {
        OpenCVLoader.initDebug();
        app.getSharedPreferences("Prefs", 0).edit().putInt("count", 5).commit();
        // A 300 x 400 photo with the page inset 50 px, passed by path under the image extra;
        // submit is clicked with no filter chosen.
        File crop = ScanTestSupport.writeJpeg(page(300, 400, 50, 50, 250, 50, 250, 350, 50, 350), new File(app.getCacheDir(), "crop/crop.jpg"));
        Robolectric.buildActivity(Activity_ColorPic.class, new Intent().putExtra("image", crop.getPath())).setup().get()
                .findViewById(R.id.submit).performClick();
        idle();
        File page = new File(app.getFilesDir(), "PdfScanner/" + Utils.SCANNER_NAME + "5").listFiles()[0];
        // The centre pixel (150, 200) lies inside the page, which was drawn at 0xF4 grey; its blue
        // byte must stay within 4 of 0xF4 after JPEG compression, as with no filter applied.
        assertEquals(0xF4, BitmapFactory.decodeFile(page.getPath()).getPixel(150, 200) & 0xFF, 4);
    }
}
