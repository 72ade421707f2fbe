/*
 * Drives one interactive page of a PDF form on Android. A tap is turned from view coordinates into
 * page coordinates and PDF units, then matched in turn against markup annotations, template fields
 * that raise callbacks (signature, OCR, biometric, photo evidence, button, image) and editable
 * form widgets handled by the core. Text, date and choice entries are taken through reusable
 * dialogs. Accepted values are written to the core and to the page's data model, each change is
 * recorded in the audit trail, and the data model is compared against a snapshot. In the other
 * direction, applyPdfData pushes data model values into the PDF by simulating clicks on each
 * field's rectangle. Core work runs in AsyncTasks, mostly on the MuPDF executor, and the snapshot
 * object doubles as the lock for these updates.
 */
package com.calratec.pdfviewer.view;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calratec.pdfviewer.base.Hit;
import com.calratec.pdfviewer.base.TextProcessor;
import com.calratec.pdfviewer.configuration.PdfViewerConfiguration;
import com.calratec.pdfviewer.configuration.SignAreaConfiguration;
import com.calratec.pdfviewer.core.Annotation;
import com.calratec.pdfviewer.core.LinkInfo;
import com.calratec.pdfviewer.core.PDFCore;
import com.calratec.pdfviewer.core.PassClickResult;
import com.calratec.pdfviewer.core.PassClickResultChoice;
import com.calratec.pdfviewer.core.PassClickResultSignature;
import com.calratec.pdfviewer.core.PassClickResultText;
import com.calratec.pdfviewer.core.PassClickResultVisitor;
import com.calratec.pdfviewer.core.TextWord;
import com.calratec.pdfviewer.exception.MultipleComponentHitException;
import com.calratec.pdfviewer.task.AsyncTask;
import com.calratec.pdfviewer.task.CancellableAsyncTask;
import com.calratec.pdfviewer.task.CancellableTaskDefinition;
import com.calratec.pdfviewer.task.PdfCancellableTaskDefinition;
import com.calratec.pdfviewer.util.AuditTrail;
import com.calratec.pdfviewer.util.PdfUtil;
import com.calratec.signing.R;
import com.calratec.signing.model.PdfBaseFieldModel;
import com.calratec.signing.model.PdfBiometricFieldModel;
import com.calratec.signing.model.PdfButtonFieldModel;
import com.calratec.signing.model.PdfCheckBoxDataModel;
import com.calratec.signing.model.PdfCheckBoxFieldModel;
import com.calratec.signing.model.PdfDataModel;
import com.calratec.signing.model.PdfDateDataModel;
import com.calratec.signing.model.PdfDateFieldModel;
import com.calratec.signing.model.PdfDropDownDataModel;
import com.calratec.signing.model.PdfDropDownFieldModel;
import com.calratec.signing.model.PdfEditTextDataModel;
import com.calratec.signing.model.PdfEditTextFieldModel;
import com.calratec.signing.model.PdfFreeImageFieldModel;
import com.calratec.signing.model.PdfImageFieldModel;
import com.calratec.signing.model.PdfOcrFieldModel;
import com.calratec.signing.model.PdfPhotoEvidenceFieldModel;
import com.calratec.signing.model.PdfRadioButtonDataModel;
import com.calratec.signing.model.PdfRadioButtonFieldModel;
import com.calratec.signing.model.PdfRadioButtonOptionModel;
import com.calratec.signing.model.PdfRectangleModel;
import com.calratec.signing.model.PdfSignatureFieldModel;
import com.calratec.signing.model.Template;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class PdfPageView extends PageView implements PdfView {

    /**
     * Single input view reused by every text entry; passClickEvent switches it between single-line
     * and multi-line for each tapped field.
     */
    private final EditText editTextField;
    private RelativeLayout mTextEntryLayout;

    private DatePicker mDatePicker;
    /**
     * Holds the date the picker shows; the picker's change listener keeps it current, and the OK
     * handler reads it.
     */
    private Calendar mDatePickerCalendar;

    private AlertDialog.Builder mTextEntryBuilder;
    private AlertDialog.Builder mDateEntryBuilder;
    private AlertDialog.Builder mChoiceEntryBuilder;
    private AlertDialog mTextEntry;
    private AlertDialog mDateEntry;

    /**
     * Set by the owner through setChangeReporter and run after every accepted change. Most call
     * sites run it without a null check, so it must be set before the user can edit a field.
     */
    private Runnable changeReporter;

    /**
     * Snapshot of the data model as last applied to this page. Every write path synchronizes on
     * it, and applyPdfData compares it with the live data model to decide whether anything must be
     * pushed into the PDF.
     */
    private final PdfDataModel oldPdfData;

    /**
     * These five hold the fields found under the last tap. passClickEvent overwrites them on every
     * form-widget tap, and the dialog callbacks and set* methods read them later. A new tap before
     * a dialog is confirmed therefore changes which field the confirmation applies to.
     */
    private PdfEditTextFieldModel editTextFieldModel;
    private PdfDateFieldModel dateFieldModel;
    private PdfCheckBoxFieldModel checkBoxFieldModel;
    private PdfRadioButtonFieldModel radioButtonFieldModel;
    private PdfDropDownFieldModel dropDownFieldModel;

    /**
     * Pattern used whenever a date field has no format of its own, both when writing dates and
     * when parsing a widget's text back into the picker.
     */
    private final static String DEFAULT_DATE_FORMAT = "dd/MM/yyyy";

    private final PDFCore mCore;
    private AuditTrail auditTrail;

    /**
     * Builds the text, date and choice dialogs once, so later taps only refill and show them. The
     * text dialog uses buttons from its own inflated layout rather than builder buttons, so their
     * colours and click handlers are attached in the OnShowListener.
     */
    public PdfPageView(Context c, PDFCore core, Point parentSize, Bitmap sharedHqBm, AuditTrail auditTrail,
                       Template template, PdfDataModel pdfData, PdfDataModel oldPdfData, float parentScaleX, float parentScaleY) {
        super(c, parentSize, sharedHqBm, auditTrail, template, pdfData, parentScaleX, parentScaleY);
        this.oldPdfData = oldPdfData;
        mCore = core;

        mTextEntryBuilder = new AlertDialog.Builder(c);
        mDateEntryBuilder = new AlertDialog.Builder(c);
        mDateEntryBuilder.setTitle(getContext().getString(R.string.fill_out_date_field));

        LayoutInflater inflater = (LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mTextEntryLayout = (RelativeLayout) inflater.inflate(R.layout.textentry, null);
        editTextField = mTextEntryLayout.findViewById(R.id.mEditText);
        TextView textTitle = mTextEntryLayout.findViewById(R.id.text_title);
        textTitle.setTextColor(PdfViewerConfiguration.getTitleColor());
        textTitle.setText(R.string.edit_text);
        LinearLayout textHeader = mTextEntryLayout.findViewById(R.id.text_header);
        textHeader.setBackgroundColor(PdfViewerConfiguration.getTitleBGColor());

        ImageView textHeaderLine = mTextEntryLayout.findViewById(R.id.text_header_line);
        textHeaderLine.setBackgroundDrawable(PdfViewerConfiguration.getHeaderDrawable());
        RelativeLayout textButtonsContainer = mTextEntryLayout.findViewById(R.id.text_buttons_container);
        textButtonsContainer.setBackgroundColor(PdfViewerConfiguration.getButtonContainerColor());
        final Button negativeButton = mTextEntryLayout.findViewById(R.id.text_negative_button);
        final Button positiveButton = mTextEntryLayout.findViewById(R.id.text_positive_button);
        // The picker starts on the current date; invokeDateDialog later moves it to the field's
        // value before each show.
        mDatePicker = (DatePicker) inflater.inflate(R.layout.dateentry, null);
        mDatePickerCalendar = Calendar.getInstance();
        mDatePickerCalendar.setTime(new Date());
        mDatePicker.init
                (mDatePickerCalendar.get(Calendar.YEAR),
                        mDatePickerCalendar.get(Calendar.MONTH),
                        mDatePickerCalendar.get(Calendar.DAY_OF_MONTH),
                        new DatePicker.OnDateChangedListener() {
                            @Override
                            public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                                // Keeps mDatePickerCalendar in step with the picker so the OK
                                // handler reads exactly what is displayed.
                                mDatePickerCalendar.set(year, monthOfYear, dayOfMonth);
                            }
                        }
                );

        mTextEntryBuilder.setView(mTextEntryLayout);
        mTextEntry = mTextEntryBuilder.create();
        mTextEntry.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                positiveButton.setBackgroundColor(PdfViewerConfiguration.getPositiveButtonBGColor());
                negativeButton.setBackgroundColor(PdfViewerConfiguration.getNegativeButtonBGColor());
                positiveButton.setTextColor(PdfViewerConfiguration.getPositiveButtonColor());
                negativeButton.setTextColor(PdfViewerConfiguration.getNegativeButtonColor());
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mTextEntry.dismiss();
                    }
                });
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Validation runs on the UI thread before the task starts, because it
                        // shows toasts and strips spaces from the input view. The text read at
                        // execute below is therefore the stripped text.
                        final Boolean isValid = checkValidation(editTextFieldModel.getValidation(), editTextField.getText().toString());
                        mSetWidgetText = new AsyncTask<String, Void, Boolean>() {
                            @Override
                            protected Boolean doInBackground(String... arg) {

                                // The event listener can veto the value. A false result sends the
                                // flow to onPostExecute with success false, which reopens the
                                // dialog with the current text.
                                if (getPdfEventListener() != null && editTextFieldModel != null) {
                                    if (!getPdfEventListener().setEditTextField(editTextFieldModel.getId(), arg[0]))
                                        return false;
                                }

                                // When validation failed, nothing is stored, yet the task still
                                // returns true. onPostExecute then neither reopens nor dismisses,
                                // so the dialog stays open behind the toast.
                                if (isValid) {
                                    setEditText(arg[0]);
                                    mCore.setFocusedWidgetText(mPageNumber, arg[0]);
                                }
                                return true;
                            }

                            @Override
                            protected void onPostExecute(Boolean success) {
                                if (!success) {
                                    String currentText = editTextField.getText().toString();
                                    invokeTextDialog(currentText);
                                } else if (isValid) {
                                    mTextEntry.dismiss();
                                    changeReporter.run();
                                }
                            }
                        };
                        mSetWidgetText.execute(editTextField.getText().toString());
                    }
                });
            }
        });
        mDateEntryBuilder.setView(mDatePicker);
        mDateEntryBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mDateEntryBuilder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The task receives the picker's time in milliseconds. The listener may veto it;
                // otherwise the core is given the text formatted with the field's pattern, and its
                // result decides success.
                mSetWidgetDate = new AsyncTask<Long, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Long... arg) {
                        if (getPdfEventListener() != null && dateFieldModel != null) {
                            if (!getPdfEventListener().setDateField(dateFieldModel.getId(), new Date(arg[0])))
                                return false;
                        }
                        return mCore.setFocusedWidgetText(mPageNumber, convertDateToText(arg[0]));
                    }

                    @Override
                    protected void onPostExecute(Boolean success) {
                        // On failure the dialog reopens on the date just chosen. On success the
                        // data model and audit trail are updated with the raw milliseconds value
                        // before the change is reported.
                        if (!success)
                            invokeDateDialog(mDatePickerCalendar.getTime().getTime());
                        else {
                            setDate(mDatePickerCalendar.getTimeInMillis());
                            changeReporter.run();
                        }
                    }
                };
                mSetWidgetDate.executeOnExecutor(CancellableAsyncTask.MUPDF_EXECUTOR, mDatePickerCalendar.getTimeInMillis());
            }
        });
        mDateEntry = mDateEntryBuilder.create();

        mChoiceEntryBuilder = new AlertDialog.Builder(c);
        mChoiceEntryBuilder.setTitle(getContext().getString(R.string.choose_value));


        this.auditTrail = auditTrail;
    }

    @Override
    protected PDFCore getCore() {
        return mCore;
    }

    @Override
    public LinkInfo hitLink(float x, float y) {
        // scale maps page units to view pixels. For example, mSourceScale 2 with the view width
        // equal to mSize.x gives scale 2, so a tap at x 500 on a view whose left edge is at 100
        // becomes docRelX 200.
        float scale = mSourceScale * (float) getWidth() / (float) mSize.x;
        float docRelX = (x - getLeft()) / scale;
        float docRelY = (y - getTop()) / scale;
        // Returns the first link whose rectangle contains the point, or null when none does or
        // mLinks is empty.
        for (LinkInfo l : mLinks)
            if (l.rect.contains(docRelX, docRelY))
                return l;
        return null;
    }

    // set Edit Text via Outside Information
    protected boolean setEditTextOnPdf(String value, PdfRectangleModel pdfRectangleModel) {
        if (isInSamePage(pdfRectangleModel)) {
            clickOnRectangle(pdfRectangleModel);
            return mCore.setFocusedWidgetText(mPageNumber, value);
        } else {
            return false;
        }
    }

    // set Date via Outside Information
    protected boolean setDateOnPdf(Long value, PdfRectangleModel pdfRectangleModel, String format) {
        // The page test is repeated here so a date for another page is not even formatted before
        // setEditTextOnPdf would reject it anyway.
        if (isInSamePage(pdfRectangleModel)) {
            // A null value writes an empty string, which clears the widget. A field without a
            // format of its own takes the default one.
            String stringValue = "";
            if (value != null)
                stringValue = new SimpleDateFormat(format != null ? format : DEFAULT_DATE_FORMAT).format(new Date(value));
            return setEditTextOnPdf(stringValue, pdfRectangleModel);
        } else {
            return false;
        }
    }

    // set Checkbox via Outside Information
    protected boolean setCheckboxOnPdf(boolean newValue, boolean previousValue, PdfRectangleModel pdfRectangleModel) {
        // Checkboxes have no direct setter, so the state is changed by clicking the box once.
        // Equal old and new values return true without a click, which still sets the changed flag
        // in applyPdfData.
        if (isInSamePage(pdfRectangleModel)) {
            if (newValue == previousValue) return true;
            PassClickResult result = clickOnRectangle(pdfRectangleModel);
            return result.changed;
        } else {
            return false;
        }
    }

    // set Radio Button via Outside Information
    protected boolean setRadioButtonOnPdf(String value, PdfRadioButtonOptionModel pdfRadioButtonOptionModel) {
        // A null option already fails the page test, so the null check that follows adds nothing
        // at this point. Clicking the option's centre selects it, and the core's changed flag
        // becomes the result.
        if (isInSamePage(pdfRadioButtonOptionModel)) {
            if (pdfRadioButtonOptionModel == null) return false;
            PdfRectangleModel pdfRectangleModel = pdfRadioButtonOptionModel.getRectangle();
            PassClickResult result = clickOnRectangle(pdfRectangleModel);
            return result.changed;
        } else {
            return false;
        }
    }

    // set Drop Down via Outside Information
    protected boolean setDropdownOnPdf(String value, PdfDropDownFieldModel pdfDropDownFieldModel) {
        // The click comes first only to give the dropdown focus. The selection is then set only
        // when the value is one of the template's options; otherwise false is returned even though
        // the widget has been clicked.
        if (isInSamePage(pdfDropDownFieldModel)) {
            PdfRectangleModel pdfRectangleModel = pdfDropDownFieldModel.getRectangle();
            clickOnRectangle(pdfRectangleModel);
            if (pdfDropDownFieldModel.getOptionList() != null && pdfDropDownFieldModel.getOptionList().contains(value)) {
                mCore.setFocusedWidgetChoiceSelected(new String[]{value});
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    // click on rectangle
    private PassClickResult clickOnRectangle(PdfRectangleModel pdfRectangleModel) {
        // The core takes the same page-size coordinates that passClickEvent computes as docRelX
        // and docRelY, so clicks simulated here land where a real tap would.
        PointF point = calculateCenter(pdfRectangleModel);
        return mCore.passClickEvent(mPageNumber, point.x, point.y);
    }

    // calculate center point
    private PointF calculateCenter(PdfRectangleModel pdfRectangleModel) {
        // The template rectangle is in real page units. Dividing by realWidth/pageSize.x converts
        // to page-size units. For example, a centre x of 150 on a page 612 units wide shown at
        // size 1224 gives 150 / 0.5 = 300.
        float pdfX = (pdfRectangleModel.getLeftTop().getX() + pdfRectangleModel.getRightBottom().getX()) / 2;
        float pdfY = (pdfRectangleModel.getLeftTop().getY() + pdfRectangleModel.getRightBottom().getY()) / 2;
        float docRelX = pdfX / (getCore().getPageRealSize(getPage()).getWidth() / getCore().getPageSize(getPage()).x);
        float docRelY = pdfY / (getCore().getPageRealSize(getPage()).getHeight() / getCore().getPageSize(getPage()).y);
        return new PointF(docRelX, docRelY);
    }

    private void invokeTextDialog(String text) {
        editTextField.setText(text);

        // Forces the soft keyboard open whenever the dialog appears, so the reused input view is
        // ready for typing.
        mTextEntry.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        mTextEntry.show();
    }

    /**
     * Returns "" when no date field is active or the date is null, so callers can write the result
     * straight into a widget to clear it.
     */
    private String convertDateToText(Long date) {
        if (dateFieldModel == null || date == null) return "";
        SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFieldModel.getFormat() != null ? dateFieldModel.getFormat() : DEFAULT_DATE_FORMAT);
        return dateFormatter.format(new Date(date));
    }

    /**
     * Parses the widget's current text with the field's pattern to choose the picker's starting
     * day. Empty, null or unparsable text falls back to today. With no active date field the
     * dialog is not shown at all.
     */
    private void invokeDateDialog(String text) {
        if (dateFieldModel == null) return;
        if (text == null || "".equals(text)) {
            invokeDateDialog(new Date().getTime());
            return;
        }
        SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFieldModel.getFormat() != null ? dateFieldModel.getFormat() : DEFAULT_DATE_FORMAT);
        try {
            invokeDateDialog(dateFormatter.parse(text).getTime());
        } catch (ParseException e) {
            invokeDateDialog(new Date().getTime());
        }
    }

    /**
     * The picker is moved explicitly because it was initialised once in the constructor and would
     * otherwise still show the date from the previous use.
     */
    private void invokeDateDialog(long date) {
        mDatePickerCalendar.setTime(new Date(date));
        mDatePicker.updateDate(mDatePickerCalendar.get(Calendar.YEAR), mDatePickerCalendar.get(Calendar.MONTH), mDatePickerCalendar.get(Calendar.DAY_OF_MONTH));
        mDateEntry.show();
    }

    /**
     * The builder is shared, so each call replaces its item list and click handler before a new
     * dialog is created. The tapped index selects the option that is passed to the task.
     */
    private void invokeChoiceDialog(final String[] options) {
        mChoiceEntryBuilder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                mSetWidgetChoice = new AsyncTask<String, Void, String>() {
                    @Override
                    protected String doInBackground(String... arg) {
                        // Only one option can ever be selected at a time
                        String[] sel = {arg[0]};
                        // The core writes the selection on the executor, and onPostExecute then
                        // records the same value in the data model and audit trail.
                        mCore.setFocusedWidgetChoiceSelected(sel);
                        return arg[0];
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        setDropDown(result);
                        changeReporter.run();
                    }
                };
                mSetWidgetChoice.executeOnExecutor(CancellableAsyncTask.MUPDF_EXECUTOR, options[id]);
            }
        });
        AlertDialog dialog = mChoiceEntryBuilder.create();

        dialog.show();
    }

    @Override
    public void setChangeReporter(Runnable reporter) {
        changeReporter = reporter;
    }

    @Override
    public Hit passClickEvent(float x, float y) {
        float scale = mSourceScale * (float) getWidth() / (float) mSize.x;
        final float docRelX = (x - getLeft()) / scale;
        final float docRelY = (y - getTop()) / scale;
        // pdfX and pdfY are the inverse of calculateCenter. Page-size units are multiplied by
        // realWidth/pageSize, giving the units in which template rectangles are stored.
        final float pdfX = docRelX * (getCore().getPageRealSize(getPage()).getWidth() / getCore().getPageSize(getPage()).x);
        final float pdfY = docRelY * (getCore().getPageRealSize(getPage()).getHeight() / getCore().getPageSize(getPage()).y);

        boolean hit = false;
        // The listener receives a 1-based page number and both view and PDF coordinates. Returning
        // false consumes the tap with no further handling.
        if (getPdfEventListener() != null && !getPdfEventListener().click(mPageNumber + 1, x, y, pdfX, pdfY)) return Hit.Nothing;

        if (mAnnotations != null) {
            int i;
            // After a hit, i is left pointing at the hit annotation. Only the first containing
            // annotation is considered, even when several overlap.
            for (i = 0; i < mAnnotations.length; i++) {
                if (mAnnotations[i].contains(docRelX, docRelY)) {
                    hit = true;
                    break;
                }
            }

            if (hit) {
                switch (mAnnotations[i].type) {
                    case HIGHLIGHT:
                    case UNDERLINE:
                    case SQUIGGLY:
                    case STRIKEOUT:
                    case INK:
                        mSelectedAnnotationIndex = i;
                        setItemSelectBox(mAnnotations[i]);
                        return Hit.Annotation;
                    default:
                        break;
                }
            }
        }

        // Reached for any tap that did not select an annotation, so a tap elsewhere always clears
        // the current selection box.
        mSelectedAnnotationIndex = -1;
        setItemSelectBox(null);

        if (!mCore.javascriptSupported()) {
            return Hit.Nothing;
        }

        if (mWidgetAreas != null) {
            for (int i = 0; i < mWidgetAreas.length && !hit; i++)
                if (mWidgetAreas[i].contains(docRelX, docRelY))
                    hit = true;
        }

        // Each callback field type is tried in turn. An exception, including a
        // MultipleComponentHitException for overlapping fields of one type, still returns Widget,
        // so the tap is consumed without firing any callback.
        try {
            PdfSignatureFieldModel signatureFieldModel = getHitSignatureField(pdfX, pdfY);
            if (signatureFieldModel != null) {
                hitSignature(signatureFieldModel);
                return Hit.Widget;
            }
        } catch (Exception e) {
            return Hit.Widget;
        }

        try {
            PdfOcrFieldModel ocrFieldModel = getHitOcrField(pdfX, pdfY);
            if (ocrFieldModel != null) {
                hitOcrField(ocrFieldModel);
                return Hit.Widget;
            }
        } catch (Exception e) {
            return Hit.Widget;
        }

        try {
            PdfBiometricFieldModel biometricFieldModel = getHitBiometricField(pdfX, pdfY);
            if (biometricFieldModel != null) {
                hitBiometricField(biometricFieldModel);
                return Hit.Widget;
            }
        } catch (Exception e) {
            return Hit.Widget;
        }

        try {
            PdfPhotoEvidenceFieldModel photoEvidenceFieldModel = getHitPhotoEvidenceField(pdfX, pdfY);
            if (photoEvidenceFieldModel != null) {
                hitPhotoEvidenceField(photoEvidenceFieldModel);
                return Hit.Widget;
            }
        } catch (Exception e) {
            return Hit.Widget;
        }

        try {

            PdfButtonFieldModel buttonFieldModel = getHitButtonField(pdfX, pdfY);
            if (buttonFieldModel != null) {
                hitButtonField(buttonFieldModel);
                return Hit.Widget;
            }
        } catch (Exception e) {
            return Hit.Widget;
        }

        try {

            PdfImageFieldModel pdfImageFieldModel = getHitImageField(pdfX, pdfY);
            if (pdfImageFieldModel != null) {
                hitImageField(pdfImageFieldModel);
                return Hit.Widget;
            }
        } catch (Exception e) {
            return Hit.Widget;
        }

        try {
            PdfFreeImageFieldModel pdfImageFieldModel = getHitFreeImageField(pdfX, pdfY);
            if (pdfImageFieldModel != null) {
                hitFreeImageField(pdfImageFieldModel);
                return Hit.Widget;
            }
        } catch (Exception e) {
            return Hit.Widget;
        }

        // Form widgets are looked up all at once and saved in the fields that the dialogs read
        // later. A radio lookup can throw by itself when two radio groups overlap.
        try {
            List<Object> widgetList = new ArrayList<>();

            editTextFieldModel = getHitEditTextField(pdfX, pdfY);
            dateFieldModel = getHitDateField(pdfX, pdfY);
            checkBoxFieldModel = getHitCheckBoxField(pdfX, pdfY);
            radioButtonFieldModel = getHitRadioButtonField(pdfX, pdfY);
            dropDownFieldModel = getHitDropDownField(pdfX, pdfY);
            widgetList.add(editTextFieldModel);
            widgetList.add(checkBoxFieldModel);
            widgetList.add(radioButtonFieldModel);
            widgetList.add(dropDownFieldModel);

            // Removes the null entries for kinds that were not hit. For example, a tap hitting
            // both a checkbox and a dropdown leaves two entries, which throws, and the catch below
            // turns the tap into Hit.Nothing.
            widgetList.removeAll(Collections.singleton(null));

            if (widgetList.size() > 1) {
                throw new MultipleComponentHitException(getContext().getString(R.string.multiple_different_component_hit));
            }

            // Whether the core is asked to click depends only on the editable flag stored in the
            // data model for the matched field. A field missing from the data model counts as not
            // editable.
            hit = checkEditable();

            if (editTextFieldModel != null) {
                if (!editTextFieldModel.getMultiline()) {
                    editTextField.setSingleLine(true);
                } else {
                    // A multi-line field's input type is set from the multi-line flag alone.
                    // Single-line fields change only the single-line setting, so they keep
                    // whatever input type was set last.
                    editTextField.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    editTextField.setSingleLine(false);
                }
            }

        } catch (Exception e) {
            hit = false;
        }

        if (hit) {
            mPassClick = new AsyncTask<Void, Void, PassClickResult>() {
                @Override
                protected PassClickResult doInBackground(Void... arg0) {
                    return mCore.passClickEvent(mPageNumber, docRelX, docRelY);
                }

                @Override
                protected void onPostExecute(PassClickResult result) {
                    // changed is true only when the core actually toggled something. The data
                    // model is then toggled to match: the checkbox by inversion, the radio by
                    // finding the option under the original tap.
                    if (result.changed) {
                        if (radioButtonFieldModel != null) {
                            setRadioButton(pdfX, pdfY);
                            changeReporter.run();
                        }
                        if (checkBoxFieldModel != null) {
                            setCheckBox();
                            changeReporter.run();
                        }
                    }

                    // The core's result type decides which dialog opens. Text results open the
                    // text or date dialog, depending on which field model was hit, with the
                    // widget's current text as the starting value.
                    result.acceptVisitor(new PassClickResultVisitor() {
                        @Override
                        public void visitText(PassClickResultText result) {
                            if (editTextFieldModel != null) {
                                invokeTextDialog(result.text);
                            } else if (dateFieldModel != null) {
                                invokeDateDialog(result.text);
                            }
                        }

                        @Override
                        public void visitChoice(PassClickResultChoice result) {
                            invokeChoiceDialog(result.options);
                        }

                        @Override
                        public void visitSignature(PassClickResultSignature arg0) {
                        }
                    });
                }
            };

            mPassClick.executeOnExecutor(CancellableAsyncTask.MUPDF_EXECUTOR);
            return Hit.Widget;
        }

        return Hit.Nothing;
    }

    @Override
    public boolean copySelection() {
        // Words on a line are joined by single spaces and lines by newlines. For example, lines
        // [a, b] and [c] produce "a b\nc". A selection without words returns false and leaves the
        // selection in place.
        final StringBuilder text = new StringBuilder();

        processSelectedText(new TextProcessor() {
            StringBuilder line;

            @Override
            public void onStartLine() {
                line = new StringBuilder();
            }

            @Override
            public void onWord(TextWord word) {
                if (line.length() > 0)
                    line.append(' ');
                line.append(word.w);
            }

            @Override
            public void onEndLine() {
                if (text.length() > 0)
                    text.append('\n');
                text.append(line);
            }
        });

        if (text.length() == 0) {
            return false;
        }

        // On API 11 and later the content clipboard takes a labelled ClipData; older releases have
        // only the text clipboard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager cm = (ClipboardManager) mContext
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData cd = ClipData
                    .newPlainText("MuPDF", text);
            cm.setPrimaryClip(cd);
        } else {
            android.text.ClipboardManager cm = (android.text.ClipboardManager) mContext
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(text);
        }

        deselectText();

        return true;
    }

    private boolean checkEditable() {
        // Checks edit text, date, radio, checkbox and dropdown in that order, and returns the flag
        // of the first data entry whose id matches. With no matching entry for any hit field, the
        // tap is treated as not editable.
        if (editTextFieldModel != null && editTextFieldModel.getId() != null) {
            for (PdfEditTextDataModel editTextDataModel : getPdfData().getEditTextFields()) {
                if (editTextFieldModel.getId().equals(editTextDataModel.getId())) {
                    return editTextDataModel.getEditable();
                }
            }
        }
        if (dateFieldModel != null && dateFieldModel.getId() != null) {
            for (PdfDateDataModel dateDataModel : getPdfData().getDateFields()) {
                if (dateFieldModel.getId().equals(dateDataModel.getId())) {
                    return dateDataModel.getEditable();
                }
            }
        }
        if (radioButtonFieldModel != null && radioButtonFieldModel.getId() != null) {
            for (PdfRadioButtonDataModel radioButtonDataModel : getPdfData().getRadioButtonFields()) {
                if (radioButtonFieldModel.getId().equals(radioButtonDataModel.getId())) {
                    return radioButtonDataModel.getEditable();
                }
            }
        }
        if (checkBoxFieldModel != null && checkBoxFieldModel.getId() != null) {
            for (PdfCheckBoxDataModel checkBoxDataModel : getPdfData().getCheckBoxFields()) {
                if (checkBoxFieldModel.getId().equals(checkBoxDataModel.getId())) {
                    return checkBoxDataModel.getEditable();
                }
            }
        }
        if (dropDownFieldModel != null && dropDownFieldModel.getId() != null) {
            for (PdfDropDownDataModel pdfDropDownDataModel : getPdfData().getDropDownFields()) {
                if (dropDownFieldModel.getId().equals(pdfDropDownDataModel.getId())) {
                    return pdfDropDownDataModel.getEditable();
                }
            }
        }
        return false;
    }

    private void hitSignature(PdfSignatureFieldModel signatureFieldModel) {
        // A signature callback fires only when a listener exists and SignAreaConfiguration allows
        // that field id. Otherwise the tap is still consumed as a widget hit.
        if (getOnClickSignature() != null && SignAreaConfiguration.getHit(signatureFieldModel.getId())) {
            getOnClickSignature().onClick(this, signatureFieldModel.getId(), signatureFieldModel.getName());
        }
    }

    private void hitOcrField(PdfOcrFieldModel ocrField) {
        if (getOnClickOcr() != null) {
            getOnClickOcr().onClick(this, ocrField.getId(), ocrField.getName());
        }
    }


    private void hitBiometricField(PdfBiometricFieldModel biometricField) {
        if (getOnClickBiometric() != null ) {
            getOnClickBiometric().onClick(this, biometricField.getId(),  biometricField.getName());
        }
    }

    private void hitPhotoEvidenceField(PdfPhotoEvidenceFieldModel photoEvidenceFieldModel) {
        if (getOnClickPhotoEvidence() != null) {
            getOnClickPhotoEvidence().onClick(this, photoEvidenceFieldModel.getId(),  photoEvidenceFieldModel.getName());
        }
    }

    private void hitButtonField(PdfButtonFieldModel buttonField) {
        // Buttons are gated by SignAreaConfiguration in the same way as signatures. The image and
        // free image callbacks below have no such gate.
        if (getButtonClickEventListener() != null && SignAreaConfiguration.getHit(buttonField.getId())) {
            getButtonClickEventListener().onClick(this, buttonField.getId());
        }
    }

    private void hitImageField(PdfImageFieldModel imageField) {
        if (getOnClickImage() != null) {
            getOnClickImage().onClick(this, imageField.getId());
        }
    }

    private void hitFreeImageField(PdfFreeImageFieldModel freeImageField) {
        if (getOnClickFreeImage() != null) {
            getOnClickFreeImage().onClick(this, freeImageField.getId());
        }
    }

    /**
     * Each set* method finds the data entry with the active field's id, stores the value, and
     * passes oldPdfData to cloneInner. It then appends an audit entry keyed by "CONTINUE" plus the
     * current audit size, so each key differs from the ones before it. applyPdfData compares these
     * two models and returns early when they are equal.
     */
    private void setEditText(String value) {
        synchronized (oldPdfData) {
            if (editTextFieldModel != null) {
                String id = editTextFieldModel.getId();
                if (id == null) return;

                PdfEditTextDataModel dataModel = null;
                for (PdfEditTextDataModel editTextDataModel : getPdfData().getEditTextFields()) {
                    if (id.equals(editTextDataModel.getId())) {
                        dataModel = editTextDataModel;
                        break;
                    }
                }
                dataModel.setValue(value);
                getPdfData().cloneInner(oldPdfData);
                auditTrail.add("CONTINUE" + auditTrail.getAuditSize(),
                        getContext().getResources().getString(R.string.edit_text) + " " + editTextFieldModel.getId() + " " + getContext().getResources().getString(R.string.changed_as) + " " + value);
            }
        }
    }

    private void setDate(Long value) {
        synchronized (oldPdfData) {
            if (dateFieldModel != null) {
                String id = dateFieldModel.getId();
                if (id == null) return;

                PdfDateDataModel dataModel = null;
                for (PdfDateDataModel dateDataModel : getPdfData().getDateFields()) {
                    if (id.equals(dateDataModel.getId())) {
                        dataModel = dateDataModel;
                        break;
                    }
                }
                dataModel.setValue(value);
                getPdfData().cloneInner(oldPdfData);
                auditTrail.add("CONTINUE" + auditTrail.getAuditSize(),
                        getContext().getResources().getString(R.string.date_field) + " " + dateFieldModel.getId() + " " + getContext().getResources().getString(R.string.changed_as) + " " + convertDateToText(value));
            }
        }
    }

    /**
     * Looks for the first option of the active group whose rectangle contains the tap, and stores
     * that option's id as the group's value. When no option matches, the data model stays
     * unchanged.
     */
    private void setRadioButton(float x, float y) {
        synchronized (oldPdfData) {
            if (radioButtonFieldModel != null) {
                if (radioButtonFieldModel.getRadioList() == null) return;
                for (PdfRadioButtonOptionModel radioButtonOptionModel : radioButtonFieldModel.getRadioList()) {
                    if (isHit(x, y, radioButtonOptionModel.getRectangle())) {
                        setRadioButton(radioButtonOptionModel.getId());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Called while setRadioButton(float, float) already holds the oldPdfData lock, so it takes no
     * lock of its own.
     */
    private void setRadioButton(String value) {
        if (radioButtonFieldModel == null) return;
        String id = radioButtonFieldModel.getId();
        if (id == null) return;
        PdfRadioButtonDataModel dataModel = null;
        for (PdfRadioButtonDataModel radioButtonDataModel : getPdfData().getRadioButtonFields()) {
            if (id.equals(radioButtonDataModel.getId())) {
                dataModel = radioButtonDataModel;
                break;
            }
        }
        dataModel.setValue(value);
        getPdfData().cloneInner(oldPdfData);
        auditTrail.add("CONTINUE" + auditTrail.getAuditSize(),
                getContext().getResources().getString(R.string.radio_button) + " " + radioButtonFieldModel.getId() + " " + getContext().getResources().getString(R.string.changed_as) + " " + value);
    }

    private void setCheckBox() {
        synchronized (oldPdfData) {
            if (checkBoxFieldModel != null) {
                String id = checkBoxFieldModel.getId();
                if (id == null) return;

                PdfCheckBoxDataModel dataModel = null;
                for (PdfCheckBoxDataModel checkBoxDataModel : getPdfData().getCheckBoxFields()) {
                    if (id.equals(checkBoxDataModel.getId())) {
                        dataModel = checkBoxDataModel;
                        break;
                    }
                }

                // A null selection counts as unchecked, so the first toggle of a fresh checkbox
                // stores true. The audit entry records the new state.
                boolean value = false;
                if (dataModel.getSelected() != null) {
                    value = dataModel.getSelected();
                }
                dataModel.setSelected(!value);
                getPdfData().cloneInner(oldPdfData);
                auditTrail.add("CONTINUE" + auditTrail.getAuditSize(),
                        getContext().getResources().getString(R.string.checkbox) + " " + checkBoxFieldModel.getId() + " " + getContext().getResources().getString(R.string.changed_as) + " " + dataModel.getSelected());
            }
        }
    }

    private void setDropDown(String value) {
        synchronized (oldPdfData) {
            if (dropDownFieldModel != null) {
                String id = dropDownFieldModel.getId();
                if (id == null) return;
                PdfDropDownDataModel dataModel = null;
                for (PdfDropDownDataModel dropDownDataModel : getPdfData().getDropDownFields()) {
                    if (id.equals(dropDownDataModel.getId())) {
                        dataModel = dropDownDataModel;
                        break;
                    }
                }
                dataModel.setValue(value);
                getPdfData().cloneInner(oldPdfData);
                auditTrail.add("CONTINUE" + auditTrail.getAuditSize(),
                        getContext().getResources().getString(R.string.dropdown) + " " + dropDownFieldModel.getId() + " " + getContext().getResources().getString(R.string.changed_as) + " " + value);
            }
        }
    }

    private PdfEditTextFieldModel getHitEditTextField(float x, float y) throws MultipleComponentHitException {
        if (getTemplate() == null) return null;
        return (PdfEditTextFieldModel) getHitFieldModel(x, y, getTemplate().getEditTextFields());
    }

    private PdfDateFieldModel getHitDateField(float x, float y) throws MultipleComponentHitException {
        if (getTemplate() == null) return null;
        return (PdfDateFieldModel) getHitFieldModel(x, y, getTemplate().getDateFields());
    }

    private PdfCheckBoxFieldModel getHitCheckBoxField(float x, float y) throws MultipleComponentHitException {
        if (getTemplate() == null) return null;
        return (PdfCheckBoxFieldModel) getHitFieldModel(x, y, getTemplate().getCheckBoxFields());
    }

    private PdfRadioButtonFieldModel getHitRadioButtonField(float x, float y) throws MultipleComponentHitException {
        // Radio groups are matched through their options rather than a group rectangle. A group
        // counts as hit when any of its clickable options contains the point, and two hit groups
        // raise a dedicated error.
        if (getTemplate() == null || getTemplate().getRadioButtonFields() == null) return null;
        List<PdfRadioButtonFieldModel> hitRadioButtons = new ArrayList<>();
        for (PdfRadioButtonFieldModel fieldModel : getTemplate().getRadioButtonFields()) {
            if (isHit(x, y, fieldModel)) {
                hitRadioButtons.add(fieldModel);
            }
        }
        if (hitRadioButtons.size() > 1) {
            throw new MultipleComponentHitException(getContext().getString(R.string.multiple_hit_radiobutton));
        } else if (hitRadioButtons.size() == 1) {
            return hitRadioButtons.get(0);
        } else {
            return null;
        }
    }

    private PdfDropDownFieldModel getHitDropDownField(float x, float y) throws MultipleComponentHitException {
        if (getTemplate() == null) return null;
        return (PdfDropDownFieldModel) getHitFieldModel(x, y, getTemplate().getDropDownFields());
    }

    private PdfSignatureFieldModel getHitSignatureField(float x, float y) throws MultipleComponentHitException {
        if (getTemplate() == null) return null;
        return (PdfSignatureFieldModel) getHitFieldModel(x, y, getTemplate().getSignatures());
    }

    private PdfOcrFieldModel getHitOcrField(float x, float y) throws MultipleComponentHitException {
        if (getTemplate() == null) return null;
        return (PdfOcrFieldModel) getHitFieldModel(x, y, getTemplate().getOcrFields());
    }

    private PdfBiometricFieldModel getHitBiometricField(float x, float y) throws MultipleComponentHitException {
        if (getTemplate() == null) return null;
        return (PdfBiometricFieldModel) getHitFieldModel(x, y, getTemplate().getBiometricFields());
    }

    private PdfPhotoEvidenceFieldModel getHitPhotoEvidenceField(float x, float y) throws MultipleComponentHitException {
        if (getTemplate() == null) return null;
        return (PdfPhotoEvidenceFieldModel) getHitFieldModel(x, y, getTemplate().getPhotoEvidenceFields());
    }

    private PdfButtonFieldModel getHitButtonField(float x, float y) throws MultipleComponentHitException {
        if (getTemplate() == null) return null;
        return (PdfButtonFieldModel) getHitFieldModel(x, y, getTemplate().getButtonFields());
    }

    private PdfImageFieldModel getHitImageField(float x, float y) throws MultipleComponentHitException {
        if (getTemplate() == null) return null;
        return (PdfImageFieldModel) getHitFieldModel(x, y, getTemplate().getImageFields());
    }

    private PdfFreeImageFieldModel getHitFreeImageField(float x, float y) throws MultipleComponentHitException {
        if (getTemplate() == null) return null;
        return (PdfFreeImageFieldModel) getHitFieldModel(x, y, getTemplate().getFreeImageFields());
    }

    /**
     * Only clickable fields under the point count. Zero hits give null, one hit gives that field,
     * and two or more throw, with the class of the first hit in the message. A null list gives
     * null.
     */
    private PdfBaseFieldModel getHitFieldModel(float x, float y, List<? extends PdfBaseFieldModel> fieldModels)
            throws MultipleComponentHitException {
        if (fieldModels == null) return null;
        List<PdfBaseFieldModel> hitModels = new ArrayList<>();
        for (PdfBaseFieldModel fieldModel : fieldModels) {
            if (isHit(x, y, fieldModel) && fieldModel.getClickable()) {
                hitModels.add(fieldModel);
            }
        }
        if (hitModels.size() > 1) {
            throw new MultipleComponentHitException(String.format(getContext().getString(R.string.multiple_hit_in), hitModels.get(0).getClass().toString()));
        } else if (hitModels.size() == 1) {
            return hitModels.get(0);
        } else {
            return null;
        }
    }

    private boolean isHit(float x, float y, PdfRadioButtonFieldModel fieldModel) {
        if (fieldModel.getRadioList() == null) return false;
        boolean isHit = false;
        for (PdfRadioButtonOptionModel optionModel : fieldModel.getRadioList()) {
            // An option only counts as a hit when it is clickable as well as under the point. The
            // loop stops at the first such option.
            if (isHit(x, y, optionModel) && optionModel.getClickable()) {
                isHit = true;
                break;
            }
        }
        return isHit;
    }

    private boolean isHit(float x, float y, PdfBaseFieldModel fieldModel) {
        return isHit(x, y, fieldModel.getRectangle());
    }

    /**
     * Template pages are 1-based while getPage() is 0-based, so page 1 matches getPage() 0. Before
     * comparing, the point is divided by the parent scale factors, and the bounds are inclusive on
     * all four edges. Missing corners mean no hit.
     */
    private boolean isHit(float x, float y, PdfRectangleModel rectangle) {
        if (rectangle == null) return false;
        if (rectangle.getLeftTop() == null) return false;
        if (rectangle.getRightBottom() == null) return false;
        Log.d("CHECKHIT",x+" "+y+" "+rectangle.getLeftTop().getX()+" "+rectangle.getLeftTop().getY()+" "+rectangle.getRightBottom().getX()+" "+rectangle.getRightBottom().getY()+" "+parentScaleX+" "+parentScaleY);
        if (getPage() != rectangle.getPage() - 1) return false;
        if (1/parentScaleY*x < rectangle.getLeftTop().getX()) return false;
        if (1/parentScaleY*x > rectangle.getRightBottom().getX()) return false;
        if (1/parentScaleX*y < rectangle.getLeftTop().getY()) return false;
        if (1/parentScaleX*y > rectangle.getRightBottom().getY()) return false;
        return true;
    }

    @Override
    public boolean markupSelection(final Annotation.Type type) {
        // Each non-empty line adds four points to the list, in the order left-bottom,
        // right-bottom, right-top, left-top. A selection spanning two lines therefore gives eight
        // points.
        final ArrayList<PointF> quadPoints = new ArrayList<>();
        processSelectedText(new TextProcessor() {
            RectF rect;

            @Override
            public void onStartLine() {
                rect = new RectF();
            }

            @Override
            public void onWord(TextWord word) {
                rect.union(word);
            }

            @Override
            public void onEndLine() {
                if (!rect.isEmpty()) {
                    quadPoints.add(new PointF(rect.left, rect.bottom));
                    quadPoints.add(new PointF(rect.right, rect.bottom));
                    quadPoints.add(new PointF(rect.right, rect.top));
                    quadPoints.add(new PointF(rect.left, rect.top));
                }
            }
        });

        if (quadPoints.size() == 0) {
            return false;
        }

        // The markup is added on the executor. Annotations are then reloaded so that
        // passClickEvent can select the new one. The selection is cleared at once, without waiting
        // for the task.
        mAddStrikeOut = new AsyncTask<PointF[], Void, Void>() {
            @Override
            protected Void doInBackground(PointF[]... params) {
                addMarkup(params[0], type);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                loadAnnotations();
                update();
            }
        };

        mAddStrikeOut.executeOnExecutor(CancellableAsyncTask.MUPDF_EXECUTOR,
                new PointF[][]{quadPoints.toArray(new PointF[quadPoints.size()])});

        deselectText();

        return true;
    }

    @Override
    public void deleteSelectedAnnotation() {
        if (mSelectedAnnotationIndex != -1) {
            mDeleteAnnotation = new AsyncTask<Integer, Void, Void>() {
                @Override
                protected Void doInBackground(Integer... params) {
                    mCore.deleteAnnotation(mPageNumber, params[0]);
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    loadAnnotations();
                    update();
                }
            };

            // The index is passed to the task before it is reset to -1. The background call
            // therefore deletes the annotation that was selected when this method ran.
            mDeleteAnnotation.executeOnExecutor(CancellableAsyncTask.MUPDF_EXECUTOR, mSelectedAnnotationIndex);

            mSelectedAnnotationIndex = -1;
            setItemSelectBox(null);
        }
    }

    @Override
    public void deselectAnnotation() {
        mSelectedAnnotationIndex = -1;
        setItemSelectBox(null);
    }

    public boolean saveDraw() {
        if (getDraw() == null)
            return false;

        if (mAddInk != null) {
            mAddInk = null;
        }

        mAddInk = new AsyncTask<PointF[][], Void, Void>() {
            @Override
            protected Void doInBackground(PointF[][]... params) {
                mCore.addInkAnnotation(mPageNumber, params[0]);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                loadAnnotations();
                update();
            }
        };

        // The current drawing is handed to the task and then cancelled here, so the view stops
        // showing it while the core adds the ink annotation.
        mAddInk.executeOnExecutor(CancellableAsyncTask.MUPDF_EXECUTOR, new PointF[][][]{getDraw()});
        cancelDraw();

        return true;
    }

    @Override
    protected CancellableTaskDefinition<Void, Void> getDrawPageTask(
            final Bitmap bm, final int sizeX, final int sizeY, final int patchX,
            final int patchY, final int patchWidth, final int patchHeight) {
        return new PdfCancellableTaskDefinition<Void, Void>(mCore) {
            @Override
            public Void doInBackground(PDFCore.Cookie cookie, Void... params) {
                if (bm == null)
                    return null;

                // The bitmap may be shared between pages, so drawing takes its lock and skips the
                // draw when the bitmap has been recycled meanwhile. The clear to transparent
                // applies only on API 11 to 13.
                synchronized (bm) {
                    if (bm.isRecycled()) {
                        return null;
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                        bm.eraseColor(Color.TRANSPARENT);

                    mCore.drawPage(bm, mPageNumber,
                            sizeX, sizeY,
                            patchX, patchY,
                            patchWidth, patchHeight,
                            cookie);
                }
                return null;
            }
        };
    }

    @Override
    protected CancellableTaskDefinition<Void, Void> getUpdatePageTask(
            final Bitmap bm, final int sizeX, final int sizeY, final int patchX,
            final int patchY, final int patchWidth, final int patchHeight) {
        return new PdfCancellableTaskDefinition<Void, Void>(mCore) {
            @Override
            public Void doInBackground(PDFCore.Cookie cookie, Void... params) {
                if (bm == null)
                    return null;

                synchronized (bm) {
                    if (bm.isRecycled()) {
                        return null;
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                        bm.eraseColor(Color.TRANSPARENT);

                    // Same locking and recycle check as the draw task, but updatePage refreshes an
                    // already drawn bitmap instead of rendering the page from scratch.
                    mCore.updatePage(bm, mPageNumber,
                            sizeX, sizeY,
                            patchX, patchY,
                            patchWidth, patchHeight,
                            cookie);
                }
                return null;
            }
        };
    }

    @Override
    protected LinkInfo[] getLinkInfo() {
        return mCore.getPageLinks(mPageNumber);
    }

    @Override
    protected TextWord[][] getText() {
        return mCore.textLines(mPageNumber);
    }

    @Override
    protected void addMarkup(PointF[] quadPoints, Annotation.Type type) {
        mCore.addMarkupAnnotation(mPageNumber, quadPoints, type);
    }

    private void loadAnnotations() {
        // Annotations stay null until the task finishes. During that window passClickEvent skips
        // the annotation check and goes straight to field handling.
        mAnnotations = null;
        mLoadAnnotations = new AsyncTask<Void, Void, Annotation[]>() {
            @Override
            protected Annotation[] doInBackground(Void... params) {
                return mCore.getAnnotations(mPageNumber);
            }

            @Override
            protected void onPostExecute(Annotation[] result) {
                mAnnotations = result;
            }
        };

        mLoadAnnotations.executeOnExecutor(CancellableAsyncTask.MUPDF_EXECUTOR);
    }

    @Override
    public void setPage(final int page, PointF size) {
        Log.d("PDFPAGEVIEW:", "Page Set:" + page);
        // The page number must be set first, because loadAnnotations and applyPdfData both read
        // mPageNumber. The widget-area task uses the page argument directly.
        mPageNumber = page;

        loadAnnotations();

        mLoadWidgetAreas = new AsyncTask<Void, Void, RectF[]>() {
            @Override
            protected RectF[] doInBackground(Void... params) {
                return mCore.getWidgetAreas(page);
            }

            @Override
            protected void onPostExecute(RectF[] result) {
                mWidgetAreas = result;
            }
        };

        mLoadWidgetAreas.executeOnExecutor(CancellableAsyncTask.MUPDF_EXECUTOR);

        // Pushes any data model values that differ from the snapshot into this page's widgets
        // before the base class sets up rendering.
        applyPdfData();

        super.setPage(page, size);
    }

    @Override
    public void setScale(float scale) {
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
    }

    private void applyPdfData() {
        synchronized (oldPdfData) {
            // Arrays are made non-null on both models before comparing, so equals and the loops
            // below work on lists that may be empty but are never null. Equal models return at
            // once.
            PdfUtil.nonNullArrays(getPdfData());
            PdfUtil.nonNullArrays(oldPdfData);
            if (oldPdfData.equals(getPdfData())) return;

            AsyncTask<Void, Void, Integer> asyncTask = new AsyncTask<Void, Void, Integer>() {
                @Override
                protected Integer doInBackground(Void... voids) {
                    synchronized (oldPdfData) {
                        // A per-page comparison inside the lock skips the work when this page's
                        // fields already match. The result codes mean 0 for changed and 1 for
                        // unchanged, skipped or failed.
                        if (oldPdfData.equalsForPage(getPdfData(), mPageNumber, getTemplate())) return 1;
                        try {
                            boolean changed = false;
                            // Every field in the data model is pushed. Fields on other pages fail
                            // the page test and add false. Any exception from a lookup aborts the
                            // whole pass with code 1, before the snapshot is updated.
                            for (PdfEditTextDataModel dataModel : getPdfData().getEditTextFields()) {
                                PdfEditTextFieldModel fieldModel = PdfUtil.getEditTextFieldById(dataModel.getId(), getTemplate());
                                changed |= setEditTextOnPdf(dataModel.getValue(), fieldModel.getRectangle());
                            }
                            for (PdfDateDataModel dataModel : getPdfData().getDateFields()) {
                                PdfDateFieldModel fieldModel = PdfUtil.getDateFieldById(dataModel.getId(), getTemplate());
                                changed |= setDateOnPdf(dataModel.getValue(), fieldModel.getRectangle(), fieldModel.getFormat());
                            }
                            for (PdfCheckBoxDataModel dataModel : getPdfData().getCheckBoxFields()) {
                                PdfCheckBoxFieldModel fieldModel = PdfUtil.getCheckBoxFieldById(dataModel.getId(), getTemplate());
                                PdfCheckBoxDataModel oldDataModel = PdfUtil.getCheckBoxDataById(dataModel.getId(), oldPdfData);
                                changed |= setCheckboxOnPdf(dataModel.getSelected(), oldDataModel.getSelected(), fieldModel.getRectangle());
                            }
                            for (PdfRadioButtonDataModel dataModel : getPdfData().getRadioButtonFields()) {
                                PdfRadioButtonOptionModel optionModel = PdfUtil.getRadioButtonOptionById(dataModel.getId(), dataModel.getValue(), getTemplate());
                                changed |= setRadioButtonOnPdf(dataModel.getValue(), optionModel);
                            }
                            for (PdfDropDownDataModel dataModel : getPdfData().getDropDownFields()) {
                                PdfDropDownFieldModel fieldModel = PdfUtil.getDropDownFieldById(dataModel.getId(), getTemplate());
                                changed |= setDropdownOnPdf(dataModel.getValue(), fieldModel);
                            }
                            // This page's part of the data is handed to clonePage with the
                            // snapshot, so a later call finds this page equal to the snapshot and
                            // returns 1 early.
                            getPdfData().clonePage(oldPdfData, mPageNumber, getTemplate());
                            return changed ? 0 : 1;
                        } catch (Exception e) {
                            return 1;
                        }
                    }
                }

                @Override
                protected void onPostExecute(Integer resultCode) {
                    // Only a pass that changed at least one widget reports upward, and only when a
                    // reporter has been set.
                    if (resultCode == 0) {
                        if (changeReporter != null) {
                            changeReporter.run();
                        }
                    }
                }
            };
            asyncTask.executeOnExecutor(CancellableAsyncTask.MUPDF_EXECUTOR);
        }
    }

    private boolean isInSamePage(PdfEditTextFieldModel fieldModel) {
        if (fieldModel == null) return false;
        return isInSamePage(fieldModel.getRectangle());
    }

    private boolean isInSamePage(PdfDateFieldModel fieldModel) {
        if (fieldModel == null) return false;
        return isInSamePage(fieldModel.getRectangle());
    }

    private boolean isInSamePage(PdfCheckBoxFieldModel fieldModel) {
        if (fieldModel == null) return false;
        return isInSamePage(fieldModel.getRectangle());
    }

    private boolean isInSamePage(PdfDropDownFieldModel fieldModel) {
        if (fieldModel == null) return false;
        return isInSamePage(fieldModel.getRectangle());
    }

    private boolean isInSamePage(PdfImageFieldModel fieldModel) {
        if (fieldModel == null) return false;
        return isInSamePage(fieldModel.getRectangle());
    }

    private boolean isInSamePage(PdfFreeImageFieldModel fieldModel) {
        if (fieldModel == null) return false;
        return isInSamePage(fieldModel.getRectangle());
    }

    private boolean isInSamePage(PdfRadioButtonFieldModel fieldModel) {
        // The loop returns on its first option, so only the first option's rectangle decides. A
        // group without options counts as not on this page.
        if (fieldModel == null || fieldModel.getRadioList() == null) return false;
        for(PdfRadioButtonOptionModel option: fieldModel.getRadioList()) {
            return isInSamePage(option);
        }
        return false;
    }

    private boolean isInSamePage(PdfRadioButtonOptionModel optionModel) {
        if (optionModel == null) return false;
        return isInSamePage(optionModel.getRectangle());
    }

    private boolean isInSamePage(PdfRectangleModel rectangle) {
        if (rectangle == null) return false;
        // Converts the 1-based template page to the view's 0-based mPageNumber. For example, page
        // 3 matches mPageNumber 2.
        return rectangle.getPage() - 1 == mPageNumber;
    }

    private AsyncTask<String, Void, String> mSetWidgetChoice;
    private AsyncTask<String, Void, Boolean> mSetWidgetText;
    private AsyncTask<Long, Void, Boolean> mSetWidgetDate;
    private RectF[] mWidgetAreas;
    private Annotation[] mAnnotations;
    /**
     * -1 means no annotation is selected. It is set by passClickEvent and read by
     * deleteSelectedAnnotation.
     */
    private int mSelectedAnnotationIndex = -1;
    private AsyncTask<Void, Void, PassClickResult> mPassClick;
    private AsyncTask<Void, Void, RectF[]> mLoadWidgetAreas;
    private AsyncTask<PointF[][], Void, Void> mAddInk;
    private AsyncTask<Integer, Void, Void> mDeleteAnnotation;
    private AsyncTask<Void, Void, Annotation[]> mLoadAnnotations;
    private AsyncTask<PointF[], Void, Void> mAddStrikeOut;

    private boolean checkValidation(String validation, String editText) {
        if (validation != null) {
            // Spaces are stripped from the input view itself, but only when a validation rule is
            // present. The stripped text is what gets stored. For example, "12 34" becomes "1234"
            // and passes "numeric".
            editTextField.setText(editTextField.getText().toString().replace(" ", ""));
            String txt =  editTextField.getText().toString();
            switch (validation) {
                case "email":
                    if(!isValidEmail(txt)) {
                        Toast.makeText(getContext(), R.string.please_enter_a_valid_email_address, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    break;
                case "numeric":
                    // Both patterns use *, so empty input passes "numeric" and "alphanumeric",
                    // while isValidEmail rejects empty input. Unknown rule names pass.
                    if(!txt.matches("^[0-9]*$")) {
                        Toast.makeText(getContext(), R.string.please_enter_numeric_value, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    break;
                case "alphanumeric":
                    if(!txt.matches("^[A-Za-z0-9]*$")) {
                        Toast.makeText(getContext(), R.string.please_enter_alphanumeric_value, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    break;
            }
        }

        return true;
    }

    public final static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    @Override
    public void setPdfData(PdfDataModel pdfData) {
        super.setPdfData(pdfData);
        applyPdfData();
    }
}
