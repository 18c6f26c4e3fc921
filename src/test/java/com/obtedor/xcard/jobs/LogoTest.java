/*
 * Tests setting a card's logo from the camera or the gallery on ModifyCardActivity. openLogoChoice
 * creates a logged-in user with one company card, opens the edit screen and picks the camera (0)
 * or the gallery (1) in the logo dialog. The test answers that pick with a picture as the activity
 * result, then follows into CropImage; back() hands the crop result to the edit screen.
 * cropSaveAndCheckServed saves the card and fetches the new logo URL from the test server to check
 * its size and corner colours.
 */
package com.obtedor.xcard.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stub.host.MediaStoreStandIn;

/** A card's logo taken by the camera or picked from the gallery on ModifyCardActivity's logo row and cropped. */
public class LogoTest extends XCardTestCase {

	@Test
	public void galleryPictureIsCroppedSavedWithTheCardAndComesBackFromTheServer() throws Exception {
		cropSaveAndCheckServed(pickFromGallery());
	}

	@Test
	public void cameraPictureIsCroppedSavedWithTheCardAndComesBackFromTheServer() throws Exception {
		ModifyCardActivity modify = openLogoChoice(0);
		Intent camera = shadowOf(modify).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera writes to the file its output Uri stands for.
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
		// The output Uri resolves through the content resolver to a row whose DATA column holds a
		// file path; moveToFirst must come before getString.
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(output, null, null, null, null)) {
			c.moveToFirst();
			writePicture(new File(c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))));
		}
		// The camera result carries no data intent, so the picture can only come from the output
		// file written above.
		shadowOf(modify).receiveResult(camera, Activity.RESULT_OK, null);
		cropSaveAndCheckServed(modify);
	}

	/** Crops the picture, saves it and the card, and checks the server serves it as the new logo. */
	private void cropSaveAndCheckServed(ModifyCardActivity modify) throws Exception {
		String oldLogo = card().mLogo;
		// The old logo is read before cropping so the test can show the save replaced it.
		CropImage crop = follow(modify, CropImage.class);
		crop.findViewById(R.id.save).performClick();
		back(modify, crop);
		modify.findViewById(R.id.modify_card_activity_title_button_save).performClick();
		// The edit screen finishes once the save is done, so finishing marks the point where the
		// stored card holds the new logo.
		waitFor("the save", () -> modify.isFinishing());
		String logo = card().mLogo;
		assertNotEquals(oldLogo, logo);
		// The logo must be a URL on the test server, which shows it was uploaded rather than kept
		// as a local path.
		assertTrue(logo, logo.startsWith(mServer.getBaseUrl()));
		BufferedImage served = ImageIO.read(new URL(logo));
		// From the 1000x800 picture, an 85:54 frame 1000 wide is about 635 high, centred from
		// about row 82 to 717. That lies inside the blue band from row 60 to 739, so the saved
		// 850x540 image is blue in every corner.
		assertEquals(850, served.getWidth());
		assertEquals(540, served.getHeight());
		// The red bands lie outside the centred 85:54 frame.
		assertEquals(Color.BLUE.getRGB(), served.getRGB(0, 0));
		assertEquals(Color.BLUE.getRGB(), served.getRGB(849, 539));
	}

	@Test
	public void discardLeavesTheLogoAsItWas() throws Exception {
		ModifyCardActivity modify = pickFromGallery();
		String oldLogo = card().mLogo;
		CropImage crop = follow(modify, CropImage.class);
		crop.findViewById(R.id.discard).performClick();
		back(modify, crop);
		// The logo image view keeps the logo value in its tag, and after a discard the tag must
		// still equal the card's old logo.
		assertEquals(oldLogo, modify.findViewById(R.id.module_base_image_edit_imageView1).getTag());
	}

	/**
	 * Logs in with a card whose logo is the company's, opens it as MyCardsActivity does, taps the
	 * logo row and picks the item given (0 the camera, 1 the gallery).
	 */
	private ModifyCardActivity openLogoChoice(int item) throws Exception {
		// External storage is reported as mounted for the whole logo flow.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File logo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logo.png");
		// A 40x20 picture becomes the company's logo, so the card starts with a logo to compare
		// against.
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", logo);
		addUser("13800000001", "secret1");
		mServer.admin("action=company&name=Acme&logo=" + logo);
		// cardTypeId=1 and the company name make this the user's company card, the only card in
		// the list.
		mServer.admin("action=card&mobile=13800000001&cardTypeId=1&company=Acme&name=Zhang&mobilephone=13800000001");
		login("13800000001", "secret1");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ModifyCardActivity.class);
		it.putExtra("card", card());
		// These extras match what MyCardsActivity passes when it opens a card for editing.
		it.putExtra("cardlist_size", true);
		it.putExtra("is_private", false);
		ModifyCardActivity modify = start(ModifyCardActivity.class, it);
		((View) modify.findViewById(R.id.module_base_image_edit_imageView1).getParent()).performClick();
		// The latest alert dialog is the camera/gallery choice the row opened.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return modify;
	}

	/** Picks the gallery on the logo row and answers with a picture, as the media store gives it. */
	private ModifyCardActivity pickFromGallery() throws Exception {
		ModifyCardActivity modify = openLogoChoice(1);
		Intent gallery = shadowOf(modify).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		File picture = writePicture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png"));
		// The result Uri points at the written picture's path, as a gallery answer would.
		shadowOf(modify).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(MediaStoreStandIn.uriOf(picture.getPath())));
		return modify;
	}

	/** Writes a 1000x800 picture to the file, blue with red bands 60 high at the top and bottom. */
	private static File writePicture(File picture) throws Exception {
		BufferedImage image = new BufferedImage(1000, 800, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.RED);
		// Filling all of it red and then rows 60 to 739 blue (680 high) leaves red bands 60 rows
		// high at the top and bottom.
		g.fillRect(0, 0, 1000, 800);
		g.setColor(Color.BLUE);
		g.fillRect(0, 60, 1000, 680);
		ImageIO.write(image, "png", picture);
		return picture;
	}

	/** The crop screen closes and ModifyCardActivity gets its result. */
	private static void back(ModifyCardActivity modify, CropImage crop) {
		assertTrue(crop.isFinishing());
		// The crop screen's result code and intent are passed to the edit screen as its activity
		// result, under the intent that started the crop.
		shadowOf(modify).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
	}

	private CardModel card() {
		// Each test creates exactly one card for the user, so index 0 is that card.
		return MyCardDataControl.getInstance(RuntimeEnvironment.getApplication()).getMyCardList().get(0);
	}
}
