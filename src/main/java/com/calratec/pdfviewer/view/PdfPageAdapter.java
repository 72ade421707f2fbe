/*
 * Supplies one PdfPageView per PDF page to a list-style container and takes the page count from
 * PDFCore. getView creates or reuses a view and pushes the adapter's current signatures and
 * listeners into it. It then sets the page at a cached size, or blanks the view while a background
 * task asks the core for the size. All views created while the parent keeps the same size share
 * one high-quality bitmap. Setters store values for later getView calls, and most of them also
 * push the value into the last view returned, held in pageView.
 */
package com.calratec.pdfviewer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calratec.pdfviewer.base.PdfPageSize;
import com.calratec.pdfviewer.core.PDFCore;
import com.calratec.pdfviewer.event.PdfEventListener;
import com.calratec.pdfviewer.event.SignaturePadListener;
import com.calratec.pdfviewer.listener.ButtonClickEventListener;
import com.calratec.pdfviewer.listener.OnClickBiometric;
import com.calratec.pdfviewer.listener.OnClickImageField;
import com.calratec.pdfviewer.listener.OnClickOcr;
import com.calratec.pdfviewer.listener.OnClickPhotoEvidence;
import com.calratec.pdfviewer.listener.OnClickSignature;
import com.calratec.pdfviewer.task.AsyncTask;
import com.calratec.pdfviewer.task.CancellableAsyncTask;
import com.calratec.pdfviewer.util.AuditTrail;
import com.calratec.pdfviewer.util.PdfUtil;
import com.calratec.signing.model.PdfDataModel;
import com.calratec.signing.model.Template;
import com.calratec.signing.model.TemplatePdfSignature;

import java.util.List;

public class PdfPageAdapter extends BaseAdapter {
	private final Context mContext;
	private final PDFCore mCore;
	/**
	 * Caches page sizes found so far, keyed by page index; sizing tasks fill it and getView reads
	 * it.
	 */
	private final SparseArray<PointF> mPageSizes = new SparseArray<PointF>();
	/**
	 * Holds the single bitmap given to each new page view for high-quality patches; it is created
	 * again when the parent's size changes.
	 */
	private Bitmap mSharedHqBm;
	private Template template;
	private PdfDataModel pdfData, oldPdfData;
	private List<TemplatePdfSignature> signatures;
	private OnClickSignature onClickSignature;
	private OnClickOcr onClickOcr;
	private OnClickBiometric onClickBiometric;
	private OnClickPhotoEvidence onClickPhotoEvidence;
	private ButtonClickEventListener buttonClickEventListener;
	private OnClickImageField onClickImage;
	private OnClickFreeImageField onClickFreeImage;
	private PdfEventListener pdfEventListener;
	private SignaturePadListener signaturePadListener;
	private AuditTrail auditTrail;
	/**
	 * Holds only the view most recently returned by getView; earlier views miss setter updates
	 * until they pass through getView again.
	 */
	private PdfPageView pageView;
	
	public PdfPageAdapter(final Context c, final PDFCore core, final AuditTrail auditTrail) {
		mContext = c;
		mCore = core;
		this.auditTrail = auditTrail;
	}

	public int getCount() {
		// Gives one list item per PDF page.
		return mCore.countPages();
	}

	/**
	 * Pages have no item objects or ids; views are handled by position alone.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Recycles the shared bitmap while holding its own lock and then drops the reference, so the
	 * next newly created view gets a fresh bitmap.
	 */
	public void releaseBitmaps() {
		// recycle and release the shared bitmap
		if (mSharedHqBm != null) {
			synchronized (mSharedHqBm) {
				if (!mSharedHqBm.isRecycled())
					mSharedHqBm.recycle();
			}
			mSharedHqBm = null;
		}
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		// Only new views receive the shared bitmap; a reused view keeps the bitmap it was built
		// with.
		if (convertView == null) {
			// make a new shared bitmap for hq patches if needed
			if (mSharedHqBm == null
					|| mSharedHqBm.getWidth() != parent.getWidth()
					|| mSharedHqBm.getHeight() != parent.getHeight())
				mSharedHqBm = Bitmap.createBitmap(parent.getWidth(),
						parent.getHeight(), Bitmap.Config.ARGB_8888);
			pageView = new PdfPageView(mContext, mCore, new Point(
					parent.getWidth(), parent.getHeight()), mSharedHqBm, auditTrail, template,pdfData,oldPdfData,
					parent.getScaleX(), parent.getScaleY());
		} else {
			pageView = (PdfPageView) convertView;
		}
		// Rebinding on every call lets a reused view pick up signatures and listeners set since it
		// was built.
		pageView.setSignatures(signatures);
		pageView.setOnClickSignature(onClickSignature);
		pageView.setOnClickOcr(onClickOcr);
		pageView.setOnClickBiometric(onClickBiometric);
		pageView.setOnClickPhotoEvidence(onClickPhotoEvidence);
		pageView.setButtonClickEventListener(buttonClickEventListener);
		pageView.setOnClickImage(onClickImage);
		pageView.setOnClickFreeImage(onClickFreeImage);
		pageView.setPdfEventListener(pdfEventListener);
		pageView.setSignaturePadListener(signaturePadListener);

		final PointF pageSize = mPageSizes.get(position);
		if (pageSize != null) {
			// We already know the page size. Set it up
			// immediately
			pageView.setPage(position, pageSize);
		} else {
			// Page size as yet unknown. Blank it for now, and
			// start a background task to find the size
			pageView.blank(position);
			AsyncTask<Void, Void, PointF> sizingTask = new AsyncTask<Void, Void, PointF>() {
				// Captures the view now, because pageView may point at a different view by the
				// time the task finishes.
				PdfPageView viewToSize =pageView;
				@Override
				protected PointF doInBackground(Void... arg0) {

					PointF size = mCore.getPageSize(position);
					PdfPageSize pdfbox = mCore.getPageRealSize(position);
					// Polls every 100 ms, for at most a second, until the core reports a width at
					// least the page's real width. An interrupt ends the polling. A width still
					// short then takes the fallback size below.
					int polls = 0;
					while (pdfbox.getWidth() > size.x && polls++ < 10) {
						try {
							Thread.sleep(100);
							size = mCore
									.getPageSize(position);
						} catch (InterruptedException e) {
							break;
						}
					}
					// The fallback doubles the real size, so a real 595 by 842 page becomes 1190
					// by 1684.
					if (pdfbox.getWidth() > size.x) {
						size = new PointF(pdfbox.getWidth() * 2.0f,
								pdfbox.getHeight() * 2.0f);
					}
					return size;
				}

				@Override
				protected void onPostExecute(PointF result) {

					super.onPostExecute(result);
					Log.d("PDF Page Adapter PE:",viewToSize.getPage()+" "+position);
					// The size is cached for this page even if the view has moved on. It is
					// applied only while the view still shows this page, because a reused view may
					// now show another one.
					mPageSizes.put(position, result);
					if(viewToSize.getPage()==position)
					{
						viewToSize.setPage(position, result);
					}
				}
			};
			// Runs on the shared MUPDF executor rather than the task's default one.
			sizingTask
					.executeOnExecutor(CancellableAsyncTask.MUPDF_EXECUTOR, (Void) null);
		}
		return pageView;
	}

	public Template getTemplate() {
		return template;
	}

	public void setTemplate(Template template) {
		this.template = template;
		if (pageView != null) {
			pageView.setTemplate(template);
		}
		// A null template gives oldPdfData built from an empty Template. The template is pushed to
		// the current view, but oldPdfData reaches only views created after this call, through
		// their constructor.
		this.oldPdfData=(template==null)?PdfUtil.populatePdfData(new Template()):PdfUtil.populatePdfData(template);
	}

	public PdfDataModel getPdfData() {
		return pdfData;
	}

	public void setPdfData(PdfDataModel pdfData) {
		this.pdfData = pdfData;
		if (pageView != null) {
			pageView.setPdfData(pdfData);
		}
	}

	public OnClickSignature getOnClickSignature() {
		return onClickSignature;
	}

	public void setOnClickSignature(OnClickSignature onClickSignature) {
		this.onClickSignature = onClickSignature;
		if (pageView != null) {
			pageView.setOnClickSignature(onClickSignature);
		}
	}

	public List<TemplatePdfSignature> getSignatures() {
		return signatures;
	}

	public void setSignatures(List<TemplatePdfSignature> signatures) {
		this.signatures = signatures;
		if (pageView != null) {
			pageView.setSignatures(signatures);
		}
	}

	public OnClickOcr getOnClickOcr() {
		return onClickOcr;
	}

	public void setOnClickOcr(OnClickOcr onClickOcr) {
		this.onClickOcr = onClickOcr;
		if (pageView != null) {
			pageView.setOnClickOcr(onClickOcr);
		}
	}

	public OnClickBiometric getOnClickBiometric() {
		return onClickBiometric;
	}

	public void setOnClickBiometric(OnClickBiometric onClickBiometric) {
		this.onClickBiometric = onClickBiometric;
		if (pageView != null) {
			pageView.setOnClickBiometric(onClickBiometric);
		}
	}
	public OnClickPhotoEvidence getOnClickPhotoEvidence() {
		return onClickPhotoEvidence;
	}

	public void setOnClickPhotoEvidence(OnClickPhotoEvidence onClickPhotoEvidence) {
		this.onClickPhotoEvidence = onClickPhotoEvidence;
		if (pageView != null) {
			pageView.setOnClickPhotoEvidence(onClickPhotoEvidence);
		}
	}

	public void setButtonClickEventListener(
			ButtonClickEventListener buttonClickEventListener) {
		this.buttonClickEventListener = buttonClickEventListener;
		if (pageView != null) {
			pageView.setButtonClickEventListener(buttonClickEventListener);
		}
	}
	
	public OnClickImageField getOnClickImage() {
		return onClickImage;
	}

	public void setOnClickImage(OnClickImageField onClickImage) {
		this.onClickImage = onClickImage;
		if (pageView != null) {
			pageView.setOnClickImage(onClickImage);
		}
	}
	
	public OnClickFreeImageField getOnClickFreeImage() {
		return onClickFreeImage;
	}

	public void setOnClickFreeImage(OnClickFreeImageField onClickFreeImage) {
		this.onClickFreeImage = onClickFreeImage;
		if (pageView != null) {
			pageView.setOnClickFreeImage(onClickFreeImage);
		}
	}

	public PdfEventListener getPdfEventListener() {
		return pdfEventListener;
	}

	public void setPdfEventListener(PdfEventListener pdfEventListener) {
		// Unlike most setters, this one does not push the listener to the current view; each view
		// gets it on its next getView.
		this.pdfEventListener = pdfEventListener;
	}

	public SignaturePadListener getSignaturePadListener() {
		return signaturePadListener;
	}

	public void setSignaturePadListener(SignaturePadListener listener) {
		// Like the PDF event listener, this reaches views only through getView.
		this.signaturePadListener = listener;
	}
}
