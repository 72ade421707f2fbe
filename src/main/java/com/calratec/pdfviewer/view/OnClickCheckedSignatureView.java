/*
 * Lets a user sign one template signature field at a time, either through a reusable dialog with a
 * signature pad or, for click-to-sign fields, by rendering configured text as the signature image
 * at once. onClick picks the field and the path. The dialog's positive button calls
 * handleSignature, which either sends the pad data to ServerCall for verification through a
 * control text field or runs the local checkers, then calls updateSignature to build a
 * TemplatePdfSignature. Both paths replace any entry with the same id in the shared signatures
 * list, add an audit entry and refresh the page view.
 */
package com.calratec.pdfviewer.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.elnonor.isolib.data.Channel;
import com.elnonor.isolib.data.ChannelType;
import com.elnonor.isolib.data.IsoSignature;
import com.elnonor.isolib.data.SignPoint;
import com.calratec.pdfviewer.configuration.PdfViewerConfiguration;
import com.calratec.pdfviewer.configuration.SignAreaConfiguration;
import com.calratec.pdfviewer.listener.OnClickSignature;
import com.calratec.pdfviewer.task.AsyncTask;
import com.calratec.pdfviewer.util.AuditTrail;
import com.calratec.pdfviewer.util.TrackGPS;
import com.calratec.pdfviewer.util.Util;
import com.calratec.server.services.ServerCall;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.signing.R;
import com.calratec.signing.SignaturePad;
import com.calratec.signing.configuration.SignaturePadConfiguration;
import com.calratec.signing.control.SignatureChecker;
import com.calratec.signing.exception.SignatureMultipleTouchException;
import com.calratec.signing.exception.SignaturePointerIsNotPenException;
import com.calratec.signing.model.GPSCoordinate;
import com.calratec.signing.model.PdfEditTextDataModel;
import com.calratec.signing.model.PdfKeyValuePair;
import com.calratec.signing.model.PdfSignatureAdditionalDataModel;
import com.calratec.signing.model.PdfSignatureFieldModel;
import com.calratec.signing.model.Template;
import com.calratec.signing.model.TemplatePdfSignature;
import com.calratec.signing.model.VerificationModel;
import com.calratec.signing.model.VerificationResultModel;
import com.calratec.signing.utils.IsoType;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OnClickCheckedSignatureView implements OnClickSignature {
	private Context context;
	private AlertDialog alertDialog;
	protected View positiveButton;
	protected View negativeButton;
	protected View neutralButton;
	private SignaturePad signaturePad;
	private String signatureId;
	private AlertDialog.Builder alertDialogBuilder;
	private Activity activity;
	private AuditTrail auditTrail;

	private View signaturePadLayout;
	private PdfPageView pageView;
	private List<TemplatePdfSignature> signatures;
	/**
	 * Requested orientation captured at each onClick; every dialog button restores it, and the
	 * background wait compares against it.
	 */
	private int lastScreenOrientation;
	private TrackGPS gps;
	/**
	 * Passed to getTransparentSignatureBitmap when updateSignature exports the pad image.
	 */
	private boolean scaleSignature = false;
	private List<PdfEditTextDataModel> editTextFields;

	// control with various control values
	private List<SignatureChecker> checkers = new ArrayList<>();
	/**
	 * When true, each onClick calls SignAreaConfiguration.setHit with false for the chosen field;
	 * the negative button sets it to true again.
	 */
	private boolean stopSigning = false;
	/**
	 * Face image data keyed by signature id; a non-null entry for the current id is attached as
	 * FACEBIOMETRIC additional data.
	 */
	private HashMap<String, String> biometricData;
	private Template template;
	/**
	 * Identity card image data keyed by signature id, attached as IDENTITYCARD additional data
	 * when present.
	 */
	private HashMap<String, String> identityCardsImageData;

	/**
	 * Sets the global pad type to SIGNATURE before inflating, then builds the single dialog that
	 * every field reuses. A custom layout from SignaturePadConfiguration must contain the same
	 * four view ids that are looked up below.
	 */
	public OnClickCheckedSignatureView(final Context context, final Template template,
			final List<TemplatePdfSignature> signatures, final AuditTrail auditTrail, final List<PdfEditTextDataModel> editTextFields,
			final HashMap<String, String> biometrics, final HashMap<String, String> identityCardsImageData) {
		SignaturePadConfiguration.setSignaturePadType(SignaturePadConfiguration.SIGNATURE);
		this.context = context;
		this.template = template;
		this.signatures = signatures;
		this.alertDialogBuilder = new AlertDialog.Builder(context);
		this.editTextFields = editTextFields;
		this.auditTrail = auditTrail;
		this.biometricData = biometrics;
		this.identityCardsImageData = identityCardsImageData;
		activity = Util.getActivity(context);
		// this is the view instead of the dialog
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (!SignaturePadConfiguration.isCustomSignaturePad())
			signaturePadLayout = inflater.inflate(R.layout.signaturepad, null);
		else
			signaturePadLayout = inflater.inflate(SignaturePadConfiguration.getSignaturePad(), null);
		negativeButton = signaturePadLayout.findViewById(R.id.signature_pad_negative_button);
		positiveButton = signaturePadLayout.findViewById(R.id.signature_pad_positive_button);
		neutralButton = signaturePadLayout.findViewById(R.id.signature_pad_neutral_button);
		signaturePad = signaturePadLayout.findViewById(R.id.signature_pad);

		// Not cancelable, so the back key and outside touches don't close it; closing goes through
		// the layout's own buttons.
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setView(signaturePadLayout);
		alertDialog = alertDialogBuilder.create();

		// Runs on every show, so the listeners are attached again each time; colours apply only to
		// the default layout, whose buttons are cast to Button.
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				if (!SignaturePadConfiguration.isCustomSignaturePad()) {
					neutralButton.setBackgroundColor(PdfViewerConfiguration.getNeutralButtonBGColor());
					positiveButton.setBackgroundColor(PdfViewerConfiguration.getPositiveButtonBGColor());
					negativeButton.setBackgroundColor(PdfViewerConfiguration.getNegativeButtonBGColor());

					((Button) neutralButton).setTextColor(PdfViewerConfiguration.getNeutralButtonColor());
					((Button) positiveButton).setTextColor(PdfViewerConfiguration.getPositiveButtonColor());
					((Button) negativeButton).setTextColor(PdfViewerConfiguration.getNegativeButtonColor());
				}
				neutralButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Clear keeps the dialog open; each button first restores the orientation
						// captured in onClick.
						requestOrientation(lastScreenOrientation);
						signaturePad.clear();
					}
				});
				positiveButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						requestOrientation(lastScreenOrientation);
						// The dialog stays open when handleSignature returns false, for example on
						// an empty pad, a failed checker or a pen error.
						if (handleSignature())
							alertDialog.dismiss();
					}
				});
				negativeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						requestOrientation(lastScreenOrientation);
						alertDialog.dismiss();
						// Cancelling marks the field as hit, the opposite of what onClick sets
						// when stopSigning is on.
						SignAreaConfiguration.setHit(signatureId, true);
					}
				});
			}
		});
	}

	@Override
	public void onClick(PdfPageView pdfPageView, String signatureId, String signatureName) {
		// Captured before the dialog opens, so every button can restore this orientation.
		lastScreenOrientation = getOrientation();
		this.signaturePad.clear();
		this.pageView = pdfPageView;
		this.signatureId = signatureId;
		getSignatureFromId(signatureId);
		PdfSignatureFieldModel pdfSignatureFieldModel = null;
		// Scans all fields without breaking, so with duplicate ids the last match wins.
		for(PdfSignatureFieldModel signature:template.getSignatures()){
			if(signatureId.equals(signature.getId())){
				pdfSignatureFieldModel = signature;
			}
		}
		if (stopSigning) {
			SignAreaConfiguration.setHit(signatureId, false);
		}
		// Click-to-sign path: no dialog is shown; a white bitmap with the configured text becomes
		// the signature image.
		if (pdfSignatureFieldModel.getClickToSign()!=null && pdfSignatureFieldModel.getClickToSign()) {
			float ratio = 1;
			float width = 0f;
			float height = 0f;
			for (PdfSignatureFieldModel signature : this.template.getSignatures()) {
				if (signatureId.equals(signature.getId())) {
					// The rectangle size is multiplied by five to get the bitmap size; for
					// example, a 40 x 10 rectangle gives a 200 x 50 bitmap and a ratio of 4.
					width = signature.getRectangle().getRightBottom()
							.getX() - signature.getRectangle().getLeftTop().getX();
					width =width*5;
					height = signature.getRectangle().getRightBottom()
							.getY() - signature.getRectangle().getLeftTop().getY();
					height=height*5;
					ratio = width / height;
					break;
				}
			}
			Log.i("Ratio", "" + ratio);
			TemplatePdfSignature signature = new TemplatePdfSignature();
			Bitmap btm = Bitmap.createBitmap(Math.round(width), Math.round(height), Bitmap.Config.ARGB_8888);
			String text = PdfViewerConfiguration.getClickedToSignText();
			Canvas canvas = new Canvas(btm);
			Paint paint = new Paint();

			paint.setColor(Color.WHITE);
			canvas.drawPaint(paint);
			paint.setColor(Color.BLACK);
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setTextAlign(Paint.Align.CENTER);
			// The text size is chosen to fit the bitmap's width and height, then the text is drawn
			// centred on the midpoint.
			PageView.setTextSizeForWidth(paint, width, height, text);
			canvas.drawText(text, width / 2, height / 2, paint);
			// Rescales to the height times the ratio; for 200 x 50 with ratio 4 the width stays
			// 200 px, so the width changes only by rounding.
			btm = Bitmap.createScaledBitmap(btm, Math.round((btm.getHeight() * ratio)), btm.getHeight(), false);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Stored as a quality-100 JPEG in Base64; these fields get an empty string as
			// biometric data.
			btm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			String imageBinary = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
			signature.setId(signatureId);
			signature.setBiometric("");
			signature.setImage(imageBinary);
			signature.setLocation(PdfViewerConfiguration.getLocation());
			signature.setReason(PdfViewerConfiguration.getReason());
			signature.setSignerName(PdfViewerConfiguration.getSignatureName());
			TrackGPS gps = getGPS();
			// The GPS tracker is created on first use and shared with later calls.
			signature.setGpsCoordinates(new GPSCoordinate(gps.getLatitude(), gps.getLongitude()));

			// The break stops the loop right after the removal, so iteration never continues over
			// the changed list, and at most one old entry per id is replaced.
			for (TemplatePdfSignature oldSign : this.signatures) {
				if (signatureId.equals(oldSign.getId())) {
					this.signatures.remove(oldSign);
					break;
				}
			}
			this.signatures.add(signature);
			Log.d(getClass().toString(), signature.getId() + " signed");
			// The audit key is CONTINUE followed by getAuditSize(), for example CONTINUE3 when it
			// returns 3.
			auditTrail.add("CONTINUE" + auditTrail.getAuditSize(), signature.getId() + " " + getContext().getResources().getString(R.string.signed));
			this.pageView.update();
			return;
		}

		// Polls the requested orientation in doInBackground, then shows and sizes the dialog in
		// onPostExecute.
		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// wait until the requested orientation is back to the last one
				while (true) {
					int actual = getOrientation();
					// An unspecified orientation also ends the wait, so an activity with no
					// requested orientation never blocks the dialog.
					if (actual == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED || actual == lastScreenOrientation) {
						return null;
					} else try {
                        // Sleeps 50 ms between checks; interruptions are ignored and polling goes
                        // on.
                        Thread.sleep(50L);
                    } catch (InterruptedException ignored) {
                    }
				}
			}

			@Override
			protected void onPostExecute(Void result) {
				// Shown first; the window or the pad layout is then sized from the display
				// metrics.
				alertDialog.show();

				DisplayMetrics displayMetrics = new DisplayMetrics();
				activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

				int screenWidth = displayMetrics.widthPixels;
				int screenHeight = displayMetrics.heightPixels;

				// The caps are fractions of the screen size taken from SignaturePadConfiguration.
				int maxDialogWidth = (int) (screenWidth * SignaturePadConfiguration.getMaxWidthRatioOfScreen());
				int maxDialogHeight = (int) (screenHeight * SignaturePadConfiguration.getMaxHeightRatioOfScreen());

				// The configured pad size in millimetres is converted to pixels for this display.
				int signaturePadWidth = (int) convertMmToPx(SignaturePadConfiguration.getSignaturePadWidthInMm());
				int signaturePadHeight = (int) convertMmToPx(SignaturePadConfiguration.getSignaturePadHeightInMm());

				// An oversized pad is fitted at a 5:3 aspect, plus header and footer. For example,
				// a max width of 1001 px gives 1001 / 5 * 3 = 600 px of pad, using integer
				// division. When that height passes the height cap, the height cap sets the size.
				if (signaturePadWidth > maxDialogWidth && (maxDialogWidth / 5) * 3 + convertDpToPx(SignaturePadConfiguration.getSignaturePadHeaderAndFooterHeightInDp()) <= maxDialogHeight) {
					alertDialog.getWindow().setLayout(maxDialogWidth, (maxDialogWidth / 5) * 3 + convertDpToPx(SignaturePadConfiguration.getSignaturePadHeaderAndFooterHeightInDp()));
				} else if (signaturePadHeight > maxDialogHeight || signaturePadWidth > maxDialogWidth) {
					// Height-capped case: the width is maxDialogHeight * 5 / 3, so a 600 px cap
					// gives a window 1000 px wide and 600 px plus header and footer tall.
					alertDialog.getWindow().setLayout(maxDialogHeight * 5 / 3, convertDpToPx(SignaturePadConfiguration.getSignaturePadHeaderAndFooterHeightInDp()) + maxDialogHeight);
				} else {
					// The pad fits both caps, so only the layout is sized, to the configured pad
					// plus header and footer; setLayout is not called on the window.
					signaturePadLayout.setLayoutParams(new FrameLayout.LayoutParams(signaturePadWidth, signaturePadHeight + convertDpToPx(SignaturePadConfiguration.getSignaturePadHeaderAndFooterHeightInDp())));
				}
			}
		};
		asyncTask.execute();
	}

	/**
	 * Creates one TrackGPS with the current context on first call and returns the same instance
	 * afterwards.
	 */
	private TrackGPS getGPS() {
		if (this.gps == null)
			this.gps = new TrackGPS(context);
		return this.gps;
	}

	/**
	 * A true result lets the positive button close the dialog. Without a control field the pad is
	 * checked locally and saved before returning. With one, verification runs through ServerCall
	 * and true is returned at once, so the dialog closes while the toast and any save come later.
	 */
	public boolean handleSignature() {
		try {
			// A null or empty id, or an empty pad, keeps the dialog open without a message.
			if (signatureId == null || signatureId.isEmpty())
				return false;
			if (signaturePad.isEmpty())
				return false;
			// do verify and wait for verification result, after that save the
			// signature
			final PdfEditTextDataModel control = getSignatureControlField(signatureId);
			if (control != null) { // we have a control field
				// show infoscreen
				final ProgressDialog dialog = new ProgressDialog(context);
				dialog.setCancelable(false);
				dialog.setMessage(context.getString(R.string.controlling_signature_please_wait));
				dialog.show();

				// do verification with TechsSign Server
				VerificationModel model = new VerificationModel(control.getValue(), Base64.encodeToString(signaturePad.getISOData(IsoType.ISO2014), Base64.DEFAULT));
				ServerCall.verify(model, new CalratecServiceListener<VerificationResultModel>() {
					@Override
					public void onSuccess(VerificationResultModel result) {
						dialog.dismiss();

						boolean updateSignature = false;
						// A null result is treated as a connection problem, and nothing is saved.
						if (result == null) {
							Toast.makeText(context, context.getString(R.string.verification_problem_please_check_your_internet), Toast.LENGTH_SHORT).show();
							return;
						} if ("VERIFIED".equals(result.getResult())) {
							Toast.makeText(context, context.getString(R.string.signature_accepted), Toast.LENGTH_SHORT).show();
							updateSignature = true;
						} else if ("DECLINED".equals(result.getResult())) {
							Toast.makeText(context, context.getString(R.string.signature_declined), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, context.getString(R.string.user_not_enrolled), Toast.LENGTH_SHORT).show();
						}
						if (updateSignature) {
							try {
								updateSignature();
							} catch (SignaturePointerIsNotPenException | SignatureMultipleTouchException ex) {
								Toast.makeText(context, context.getString(R.string.please_use_pen), Toast.LENGTH_SHORT).show();
								ex.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(Exception ex) {
						dialog.dismiss();
						Toast.makeText(context, context.getString(R.string.verification_problem_please_check_your_internet), Toast.LENGTH_SHORT).show();
					}
				});

				// wait for response async

			} else { // there is no control field defined -> just do signing
				// The pad data is parsed back into points; each checker must accept them, and the
				// first rejection keeps the dialog open.
				IsoSignature sign = IsoSignature.fromIso(signaturePad.getISOData(IsoType.ISO2014));
				List<SignPoint> signPoints = sign.getPoints();
				for (SignatureChecker checker : checkers) {
					if (!checker.check(signPoints)) {
						Toast.makeText(context, context.getString(R.string.signature_force_valid), Toast.LENGTH_SHORT).show();
						return false;
					}
				}
				updateSignature();
				return true;
			}
		} catch (SignaturePointerIsNotPenException | SignatureMultipleTouchException ex) {
			Toast.makeText(context, context.getString(R.string.please_use_pen), Toast.LENGTH_SHORT).show();
			return false;
		} catch (Exception ex) {
			Log.e("SignaturePad", ex.getMessage());
			return false;
		}
		// stop dialog
		return true;
	}

	/**
	 * Builds an entry for signatureId from the current pad, replaces any old entry with the same
	 * id, adds an audit line and redraws the page. The image is a transparent PNG in Base64.
	 */
	public void updateSignature() throws SignaturePointerIsNotPenException, SignatureMultipleTouchException {
		TemplatePdfSignature signature = new TemplatePdfSignature();
		Bitmap bitmap = signaturePad.getTransparentSignatureBitmap(scaleSignature);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		String imageBinary = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
		String biometricBinary = Base64.encodeToString(signaturePad.getISOData(IsoType.ISO2014), Base64.DEFAULT);
		signature.setId(signatureId);
		for (PdfSignatureFieldModel sign : template.getSignatures()) {
			if (signatureId.equals(sign.getId())) {
				// Ordinary fields store the full ISO2014 pad data; draw-to-sign fields store ISO
				// data built from a new IsoSignature that holds only an X and a Y channel.
				if (!sign.getDrawToSign()) {
					signature.setBiometric(biometricBinary);
				} else {
					IsoSignature isoSignature = new IsoSignature();
					isoSignature.putChannel(new Channel(ChannelType.X));
					isoSignature.putChannel(new Channel(ChannelType.Y));
					signature.setBiometric(Base64.encodeToString(isoSignature.getISOData(), Base64.DEFAULT));
				}
			}
		}
		signature.setImage(imageBinary);
		signature.setLocation(PdfViewerConfiguration.getLocation());
		signature.setReason(PdfViewerConfiguration.getReason());
		signature.setSignerName(PdfViewerConfiguration.getSignatureName());
		// Extra images are looked up by signature id, and additional data is set only when at
		// least one of them exists.
		String biometricImage = biometricData.get(this.signatureId);
		String identityCardImage = identityCardsImageData.get(this.signatureId);
		List<PdfSignatureAdditionalDataModel> imageData = new ArrayList<>();
		if (biometricImage != null) { // add additional information
			PdfSignatureAdditionalDataModel image = new PdfSignatureAdditionalDataModel("FACEBIOMETRIC", "image/png", biometricImage);
			imageData.add(image);
		}
		if (identityCardImage != null) { // add additional information
			PdfSignatureAdditionalDataModel image = new PdfSignatureAdditionalDataModel("IDENTITYCARD", "image/png", identityCardImage);
			imageData.add(image);
		}
		if (imageData.size() > 0) {
			signature.setAdditionalData(imageData);
		}
		// Same single-replacement rule as the click-to-sign path in onClick.
		for (TemplatePdfSignature oldSign : signatures) {
			if (signatureId.equals(oldSign.getId())) {
				signatures.remove(oldSign);
				break;
			}
		}
		signatures.add(signature);
		Log.d(getClass().toString(), signature.getId() + " signed");
		auditTrail.add("CONTINUE" + auditTrail.getAuditSize(), signature.getId() + " " + getContext().getResources().getString(R.string.signed));
		pageView.update();
	}

	/**
	 * Linear search by id; null means the field has no control field and handleSignature checks
	 * the pad locally.
	 */
	public PdfEditTextDataModel getSignatureControlField(String signatureId) {
		for (PdfEditTextDataModel editText : editTextFields) {
			if (("Control" + signatureId).equals(editText.getId())) {
				return editText;
			}
		}
		return null;
	}

	/**
	 * Sets the activity's requested orientation; the button handlers pass the value captured in
	 * onClick.
	 */
	public void requestOrientation(int orientation) {
		activity.setRequestedOrientation(orientation);
	}

	/**
	 * Returns the requested orientation, which can be unspecified, not the physical rotation.
	 */
	public int getOrientation() {
		return activity.getRequestedOrientation();
	}

	/**
	 * Returns the value of the first property whose key matches, ignoring case; null when the
	 * field has no properties or nothing matches.
	 */
	public String getKeyPropertyValue(String key, PdfSignatureFieldModel field) {
		if (field.getProperties() == null)
			return null;
		for (PdfKeyValuePair keyvalues : field.getProperties()) {
			if (keyvalues.getKey().equalsIgnoreCase(key)) {
				return keyvalues.getValue();
			}
		}
		return null;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public SignaturePad getSignaturePad() {
		return signaturePad;
	}

	public void setSignaturePad(SignaturePad signaturePad) {
		this.signaturePad = signaturePad;
	}

	/**
	 * A null id or no matching field returns null; the first match wins.
	 */
	public PdfSignatureFieldModel getSignatureFromId(String signatureId) {
		if (signatureId == null)
			return null;
		for (PdfSignatureFieldModel sign : template.getSignatures()) {
			if (signatureId.equals(sign.getId())) {
				return sign;
			}
		}
		return null;
	}

	public String getSignatureId() {
		return signatureId;
	}

	public void setSignatureId(String signatureId) {
		this.signatureId = signatureId;
	}

	public AlertDialog getAlertDialog() {
		return alertDialog;
	}

	/**
	 * Replaces the whole list; handleSignature runs the checkers in list order.
	 */
	public void setCheckers(List<SignatureChecker> checkers) {
		this.checkers = checkers;
	}

	public boolean isScaleSignature() {
		return scaleSignature;
	}

	public void setScaleSignature(boolean scaleSignature) {
		this.scaleSignature = scaleSignature;
	}

	public boolean isStopSigning() {
		return stopSigning;
	}

	public void setStopSigning(boolean stopSigning) {
		this.stopSigning = stopSigning;
	}

	/**
	 * TypedValue converts millimetres using the display's xdpi, so the pixel result depends on the
	 * device.
	 */
	private float convertMmToPx(float mm) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, mm, context.getResources().getDisplayMetrics());
	}

	/**
	 * Rounds dp times density; for example, 48 dp at density 2.0 gives 96 px.
	 */
	private int convertDpToPx(float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return Math.round(dp * scale);
	}
}
