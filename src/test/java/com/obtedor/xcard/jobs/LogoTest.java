package com.obtedor.xcard.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.obtedor.xcard.R;
import com.obtedor.xcard.activity.ModifyCardActivity;
import com.obtedor.xcard.data.MyCardDataControl;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.util.imgcrop.copy.CropImage;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** A card's logo picked from the gallery on ModifyCardActivity's logo row and cropped (J12). */
public class LogoTest extends XCardTestCase {

	/** The media store as the gallery's answer needs it: content://media/<file> has that file as DATA. */
	public static class MediaStoreProvider extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { uri.getPath() });
			return cursor;
		}

		public String getType(Uri uri) {
			return "image/png";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void galleryPictureIsCroppedSavedWithTheCardAndComesBackFromTheServer() throws Exception {
		ModifyCardActivity modify = cropFromGallery();
		String oldLogo = card().mLogo;
		CropImage crop = follow(modify, CropImage.class);
		crop.findViewById(R.id.save).performClick();
		back(modify, crop);
		modify.findViewById(R.id.modify_card_activity_title_button_save).performClick();
		waitFor("the save", () -> modify.isFinishing());
		String logo = card().mLogo;
		assertNotEquals(oldLogo, logo);
		assertTrue(logo, logo.startsWith(mServer.getBaseUrl()));
		BufferedImage served = ImageIO.read(new URL(logo));
		assertEquals(850, served.getWidth());
		assertEquals(540, served.getHeight());
		// The red bands lie outside the centred 85:54 frame.
		assertEquals(Color.BLUE.getRGB(), served.getRGB(0, 0));
		assertEquals(Color.BLUE.getRGB(), served.getRGB(849, 539));
	}

	@Test
	public void discardLeavesTheLogoAsItWas() throws Exception {
		ModifyCardActivity modify = cropFromGallery();
		String oldLogo = card().mLogo;
		CropImage crop = follow(modify, CropImage.class);
		crop.findViewById(R.id.discard).performClick();
		back(modify, crop);
		assertEquals(oldLogo, modify.findViewById(R.id.module_base_image_edit_imageView1).getTag());
	}

	/**
	 * Logs in with a card whose logo is the company's, opens it as MyCardsActivity does, taps the
	 * logo row, picks the gallery and answers with a 1000x800 picture, blue with red bands 60 high
	 * at the top and bottom; the crop is started next.
	 */
	private ModifyCardActivity cropFromGallery() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File logo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logo.png");
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", logo);
		addUser("13800000001", "secret1");
		mServer.admin("action=company&name=Acme&logo=" + logo);
		mServer.admin("action=card&mobile=13800000001&cardTypeId=1&company=Acme&name=Zhang&mobilephone=13800000001");
		login("13800000001", "secret1");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ModifyCardActivity.class);
		it.putExtra("card", card());
		it.putExtra("cardlist_size", true);
		it.putExtra("is_private", false);
		ModifyCardActivity modify = start(ModifyCardActivity.class, it);
		((View) modify.findViewById(R.id.module_base_image_edit_imageView1).getParent()).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(modify).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
		BufferedImage image = new BufferedImage(1000, 800, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 1000, 800);
		g.setColor(Color.BLUE);
		g.fillRect(0, 60, 1000, 680);
		ImageIO.write(image, "png", picture);
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		shadowOf(modify).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media" + picture.getPath())));
		return modify;
	}

	/** The crop screen closes and ModifyCardActivity gets its result. */
	private static void back(ModifyCardActivity modify, CropImage crop) {
		assertTrue(crop.isFinishing());
		shadowOf(modify).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
	}

	private CardModel card() {
		return MyCardDataControl.getInstance(RuntimeEnvironment.getApplication()).getMyCardList().get(0);
	}
}
