/*
 * Scans every page of a PDF for configured keywords and turns the position of each matching word
 * into either a tag or a required signature field rectangle. Each page is first checked cheaply
 * against its HTML rendering. Only on a hit does the code walk its text lines word by word. Word
 * coordinates are scaled back to the real page width and then shifted by fixed margins. Signature
 * fields also get a fixed width and height.
 */
package com.calratec.pdfviewer.util;

import com.calratec.pdfviewer.core.PDFCore;
import com.calratec.pdfviewer.core.TextWord;
import com.calratec.signing.model.PdfPointModel;
import com.calratec.signing.model.PdfRectangleModel;
import com.calratec.signing.model.PdfSignatureFieldModel;

import java.util.ArrayList;
import java.util.List;

public class PdfSignatureLocationDetector {

    /**
     * Keywords are matched by case-sensitive substring containment.
     */
    private List<String> searchKeyWords;

    private float leftMargin;
    private float topMargin;

    /**
     * Added to a signature's left-top corner to give its right-bottom corner.
     */
    private int width;
    private int height;

    public PdfSignatureLocationDetector(List<String> searchKeyWords, float leftMargin, float topMargin, int width, int height) {
        this.searchKeyWords = searchKeyWords;
        this.leftMargin = leftMargin;
        this.topMargin = topMargin;
        this.width = width;
        this.height = height;
    }

    public List<PdfTagModel> getTags(byte[] pdfByteArray, boolean findOnlyOnceEveryKeyword) throws Exception {
        return  searchPages(pdfByteArray, findOnlyOnceEveryKeyword, "TAG");
    }

    public List<PdfSignatureFieldModel> getSignatures(byte[] pdfByteArray, boolean findOnlyOnceEveryKeyword) throws Exception {
        return searchPages(pdfByteArray, findOnlyOnceEveryKeyword, "SIGNATURE");
    }

    /**
     * returnModel picks the element type: "TAG" yields PdfTagModel entries and "SIGNATURE" yields
     * signature fields. Any other value returns an empty list.
     */
    private List searchPages(byte[] pdfByteArray, boolean findOnlyOnceEveryKeyword, String returnModel) throws Exception {
        List foundElements = new ArrayList<>();
        PDFCore pdfCore = new PDFCore(null, pdfByteArray, "temp.pdf");
        int pageCount = pdfCore.countPages();

        // Holds one flag per keyword; once a keyword is flagged, later pages skip it.
        boolean[] isFound = new boolean[searchKeyWords.size()];
        // Numbers signature ids from 1 across all pages and keywords.
        int signatureCount = 1;
        for (int i = 0; i < pageCount; i++) {
            byte[] pageHtml = pdfCore.html(i);
            for (int j = 0; j < searchKeyWords.size(); j++) {
                if (pageHtml != null && !isFound[j]) {
                    // This check decodes with the platform default charset and only decides
                    // whether the slower word walk runs.
                    if (new String(pageHtml).contains(searchKeyWords.get(j))) {
                        TextWord[][] textWordList = pdfCore.textLines(i);
                        if (textWordList == null || textWordList.length == 0) {
                            // If a page has no text lines, the loop moves on to the next keyword
                            // for the same page.
                            continue;
                        }
                        for (TextWord[] textWords : textWordList) {
                            if (textWords == null || textWords.length == 0) {
                                continue;
                            }
                            for (TextWord textWord : textWords) {
                                if (textWord.getText().contains(searchKeyWords.get(j))) {
                                    // Example: if getPageSize x is 1200 and the real width is 600,
                                    // the ratio is 2, so a word at left 300 maps to 150.
                                    float pageSizeRatio = pdfCore.getPageSize(i).x / pdfCore.getPageRealSize(i).getWidth();
                                    if (returnModel.equals("TAG")) {
                                        // Pages are reported 1-based.
                                        PdfTagModel tag = createTag(searchKeyWords.get(j), (textWord.left/pageSizeRatio), (textWord.top/pageSizeRatio), i+1);
                                        foundElements.add(tag);
                                    } else if (returnModel.equals("SIGNATURE")){
                                        PdfSignatureFieldModel pdfSignature = createSignatureField((textWord.left/pageSizeRatio), (textWord.top/pageSizeRatio), i+1, signatureCount);
                                        foundElements.add(pdfSignature);
                                        signatureCount++;
                                    }
                                    // The flag only takes effect on later pages; further matching
                                    // words on this page are still added.
                                    if (findOnlyOnceEveryKeyword) {
                                        isFound[j] = true;
                                    }

                                }
                            }
                        }
                    }
                }
            }
        }

        return foundElements;

    }

    /**
     * Example: leftMargin 10, left 150 and width 200 give corner x values of 160 and 360; y is
     * worked out the same way from topMargin and height.
     */
    private PdfSignatureFieldModel createSignatureField(float left, float top, int page, int signatureCount) {
        PdfSignatureFieldModel pdfSignature = new PdfSignatureFieldModel();
        PdfRectangleModel rectangle = new PdfRectangleModel();
        PdfPointModel leftTop = new PdfPointModel();
        leftTop.setX(leftMargin+left);
        leftTop.setY(topMargin+top);
        PdfPointModel rightBottom = new PdfPointModel();
        rightBottom.setX(leftMargin+left + width);
        rightBottom.setY(topMargin+top + height);
        rectangle.setPage(page);
        rectangle.setLeftTop(leftTop);
        rectangle.setRightBottom(rightBottom);
        pdfSignature.setRectangle(rectangle);
        pdfSignature.setName("İmza");
        // Ids run imza1, imza2 and so on, in the order the fields are found.
        pdfSignature.setId("imza" + signatureCount);
        pdfSignature.setRequired(true);
        return pdfSignature;
    }

    private PdfTagModel createTag(String tag, float left, float top, int page) {
        PdfTagModel tagModel = new PdfTagModel();
        tagModel.setX(leftMargin+left);
        tagModel.setY(topMargin+top);
        tagModel.setTag(tag);
        tagModel.setPage(page);
        return tagModel;
    }
}
