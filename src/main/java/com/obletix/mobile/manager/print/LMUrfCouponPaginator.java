/*
 * Builds one multi-page URF raster document from a set of coupon image files and returns its path.
 * createPages checks its inputs and clears a cache directory. It then writes a file header holding
 * the page count, and for each page a page header, blank top-margin lines, up to three coupons
 * with blank gaps between them, and blank lines for the rest of the page. Each coupon row is
 * turned into RGBA or grey bytes, packed by unirastPackBitsForRawLineData, and identical
 * consecutive packed rows are merged under one repeat count. The whole document is buffered in
 * memory and written to a single file whose name uses mPageIndex, which carries over between calls
 * on the same instance.
 */
package com.obletix.mobile.manager.print;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.manager.LMManagerFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Paginator implementation for URF, Apple's raster page description format used for AirPrint.
 * All coupons are written into a single multi-page document.
 */
public class LMUrfCouponPaginator implements LMCouponPaginator {

    /** Storage group for temporary printable documents. */
    private static final String URF_DOC_STORAGE_GROUP_NAME = "AppData3";

    /**
     * Converted to lines through pixelsPerInch, e.g. at 300 ppi (int)(1.125 * 300) = 337 blank
     * lines above the first coupon on every page.
     */
    static final double URF_PAGE_TOP_MARGIN_IN_INCHES = 1.125;

    /**
     * Escape code in URF data meaning the rest of the line is blank.
     */
    static final byte URF_PACKBITS_CODE_FILL_REST_OF_LINE_IS_BLANK = -128;

    /**
     * Holds only "image/urf" and is returned as-is by getSupportedMimeTypes, so callers get this
     * same set object.
     */
    protected final HashSet<String> mSupportedMimeTypes;
    /**
     * Number appended to the output file name; starts at 1 and rises by one after each document is
     * successfully written.
     */
    protected int mPageIndex;

    public LMUrfCouponPaginator() {
        mSupportedMimeTypes = new HashSet<String>(1);
        mSupportedMimeTypes.add("image/urf");
        mPageIndex = 1;
    }

    @Override
    public int getMaxOffersPerPage() {
        // Also sets the page count and the divisor of the gap formula in createPages, so changing
        // it moves every coupon on the page.
        return 3;
    }

    @Override
    public Set<String> getSupportedMimeTypes() {
        return mSupportedMimeTypes;
    }

    /**
     * Returns null for any rejected input or on an IOException while building or writing;
     * otherwise a set holding exactly one file path, since every page goes into the same document.
     */
    @Override
    public LinkedHashSet<String> createPages(LinkedHashSet<String> couponImageFilePaths, String outputMimeType,
                               int printableWidthInPixels, int printableHeightInPixels, int pixelsPerInch,
                               boolean color) {

        if (!mSupportedMimeTypes.contains(outputMimeType)) {
            LFLog.w("LFPrinting", "URF paginator does not support mime type " + outputMimeType);
            return null;
        }

        if (couponImageFilePaths == null || couponImageFilePaths.size() == 0) {
            LFLog.w("LFPrinting", "must provide at least one coupon image path");
            return null;
        }

        if (printableWidthInPixels <= 0 || printableHeightInPixels <= 0) {
            LFLog.w("LFPrinting", "invalid printable area, it was " + printableWidthInPixels + "x"
                    + printableHeightInPixels);
            return null;
        }

        if (300 > pixelsPerInch) {
            LFLog.w("LFPrinting", "pixelsPerInch must be 300 or above, it was " + pixelsPerInch);
            return null;
        }

        // Coupons are laid out up to maxOffersPerPage per page, all pages go into one file
        final int maxOffersPerPage = getMaxOffersPerPage();
        // Ceiling division: 7 coupons give 7 / 3 = 2 plus 1 for the remainder, so 3 pages; 6
        // coupons give exactly 2.
        int numPages = (couponImageFilePaths.size() / maxOffersPerPage) +
                (((couponImageFilePaths.size() % maxOffersPerPage) > 0) ? 1 : 0);

        // calculate constants for use in the main loop
        final int REQUIRED_IMAGE_WIDTH_FOR_NO_SCALING = (int) (6.1 * pixelsPerInch);
        final int REQUIRED_IMAGE_HEIGHT_FOR_NO_SCALING = (int) (2.6 * pixelsPerInch);

        // Deletes documents from earlier calls before this one is written, so only the newest
        // document stays in the directory.
        String destDirPath = freshDestinationDirectory();
        if (destDirPath == null) {
            LFLog.w("LFPrinting", "urf paginator could not prepare a fresh destination directory");
            return null;
        }
        LinkedHashSet<String> generatedDocumentPaths = null;
        String generatedDocumentPath = null;

        // Nothing reaches disk until every page has been encoded; a failure partway leaves no file
        // behind.
        ByteArrayOutputStream documentData = new ByteArrayOutputStream();
        try {
            // Written before the loop below counts numPages down to zero, so the header gets the
            // full page count.
            final byte[] fileHeaderData = urfFileHeaderWithPageCount(numPages);
            documentData.write(fileHeaderData);

            // One header is reused for every page: 24 bits per pixel with colour space 1 in
            // colour, 8 bits with colour space 0 in grey, quality 4. The 24 bits match the three
            // bytes per pixel the packer emits.
            final byte[] pageHeaderData = urfPageHeader(color ? 24 : 8, color ? 1 : 0, 4, printableWidthInPixels,
                    printableHeightInPixels, pixelsPerInch);


            // A single iterator is shared by all pages and advanced once per coupon index, so
            // coupons come out in the set's insertion order.
            Iterator<String> couponImageFilePathsIterator = couponImageFilePaths.iterator();
            int currentCouponIndex = 0;
            // Post-decrement runs the body exactly numPages times.
            while (numPages-- > 0) {
                documentData.write(pageHeaderData);

                // The top margin
                final int topMarginHeightInPixels = (int) (URF_PAGE_TOP_MARGIN_IN_INCHES * pixelsPerInch);
                final byte[] topMarginData = urfDataForEmptyLines(topMarginHeightInPixels);
                documentData.write(topMarginData);

                // Tracks how many lines of the page are still unwritten, so the bottom margin can
                // pad the page to its full height.
                int remainingLinesOnPage = printableHeightInPixels - topMarginHeightInPixels;

                // currentCouponIndex is not reset between pages, so each page continues with the
                // next coupon; the last page may hold fewer than three.
                for (int numCouponsOnPage = 0; currentCouponIndex < couponImageFilePaths.size()
                        && numCouponsOnPage < maxOffersPerPage; numCouponsOnPage++, currentCouponIndex++) {

                    // space between coupon images
                    if (numCouponsOnPage > 0) {
                        final int desiredBottomMarginHeightInPixels = 1 * pixelsPerInch;
                        // The space left after the margins and three full-size coupons is split
                        // over the two gaps. For example, 3300 lines at 300 ppi give (3300 - 337 -
                        // 300 - 3 * 780) / 2 = 161 lines; a result of zero or less writes no gap
                        // bytes.
                        final int verticalSpacingHeightInPixels = (printableHeightInPixels
                                - topMarginHeightInPixels
                                - desiredBottomMarginHeightInPixels
                                - (maxOffersPerPage * REQUIRED_IMAGE_HEIGHT_FOR_NO_SCALING))
                                / (maxOffersPerPage - 1);

                        final byte[] verticalSpaceData = urfDataForEmptyLines(verticalSpacingHeightInPixels);
                        documentData.write(verticalSpaceData);

                        remainingLinesOnPage -= verticalSpacingHeightInPixels;
                    }

                    // image
                    final String couponImageFilePath = couponImageFilePathsIterator.next();
                    final Bitmap couponImage = imageFromFile(couponImageFilePath);
                    if (couponImage == null) {
                        continue;
                    }


                    if (couponImage.getHeight() != REQUIRED_IMAGE_HEIGHT_FOR_NO_SCALING ||
                            couponImage.getWidth() != REQUIRED_IMAGE_WIDTH_FOR_NO_SCALING) {
                        // we need to scale it back up
                    }

                    // Centres a coupon of the required width, e.g. (2550 - 1830) / 2 = 360 pixels
                    // on an 8.5 inch page at 300 ppi; the image itself is drawn at its own width.
                    int leftMarginWidthInPixels = (printableWidthInPixels - REQUIRED_IMAGE_WIDTH_FOR_NO_SCALING) / 2;
                    final byte[] couponImageData = urfDataForCouponImage(couponImage, leftMarginWidthInPixels, color);
                    documentData.write(couponImageData);
                    // Subtracts the image's actual height, so smaller images leave more lines to
                    // the bottom margin.
                    remainingLinesOnPage -= couponImage.getHeight();
                }

                // The bottom margin
                final byte[] bottomMarginData = urfDataForEmptyLines(remainingLinesOnPage);
                documentData.write(bottomMarginData);
            }

            // Name is "AppData" plus the counter, e.g. AppData1 on the first successful call of an
            // instance.
            final String pageFileName = "AppData" + mPageIndex;
            generatedDocumentPath = destDirPath + "/" + pageFileName;
            writeDocumentDataToFile(documentData, generatedDocumentPath);
            // Only reached when writing succeeded, so a failed call reuses the same number next
            // time.
            mPageIndex++;
        } catch (IOException e) {
            e.printStackTrace();
            generatedDocumentPath = null;
        }
        if (generatedDocumentPath != null) {
            generatedDocumentPaths = new LinkedHashSet<String>(1);
            generatedDocumentPaths.add(generatedDocumentPath);
        }

        return generatedDocumentPaths;
    }

    /**
     * Deletes and recreates the appropriate directory for storing the URF document
     * being generated. See URF_DOC_STORAGE_GROUP_NAME for more.
     *
     * @return String full path to the document directory
     */
    protected String freshDestinationDirectory() {
        // The directory lies under the application cache directory reported by the application
        // manager.
        String appCacheDir = LMManagerFactory.getInstance().getApplicationManager().getAppCacheDir();
        File urfTempDir = new File(appCacheDir, URF_DOC_STORAGE_GROUP_NAME);

        // remove old URF documents that might be lingering around
        final File[] oldFiles = urfTempDir.listFiles();
        if (oldFiles != null) {
            for (File oldFile : oldFiles) {
                oldFile.delete();
            }
        }
        // File.delete removes a directory only when it is empty, and mkdirs then creates it again
        // if it is missing.
        urfTempDir.delete();
        urfTempDir.mkdirs();

        return urfTempDir.getAbsolutePath();
    }

    /**
     * The eight magic bytes are followed by the page count as a four-byte big-endian int, 12 bytes
     * in total, matching the initial buffer size.
     */
    protected byte[] urfFileHeaderWithPageCount(int pageCount) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(12);
        DataOutputStream dataOutputStream = new DataOutputStream(out);

        // UNIRAST\0
        dataOutputStream.write(new byte[]{0x55, 0x4E, 0x49, 0x52, 0x41, 0x53, 0x54, 0});
        dataOutputStream.writeInt(pageCount);

        return out.toByteArray();
    }

    /**
     * Fields not set here (duplexMode, unknown2, unknown3, unknown4) keep their default of 0 in
     * the written header.
     */
    protected byte[] urfPageHeader(int bpp, int colorSpace, int printQuality, int printableWidthInPixels,
                                   int printableHeightInPixels, int pixelsPerInch) throws IOException {

        UrfPageHeader pageHeader = new UrfPageHeader();
        pageHeader.bpp = bpp;
        pageHeader.colorSpace = colorSpace;
        pageHeader.quality = printQuality;
        pageHeader.unknown1 = 1;
        pageHeader.pageWidth = printableWidthInPixels;
        pageHeader.pageHeight = printableHeightInPixels;
        pageHeader.resolution = pixelsPerInch;

        return pageHeader.getBytes();
    }

    /**
     * Encodes the given number of blank lines, using line repeat counts of up to 255.
     */
    protected byte[] urfDataForEmptyLines(int emptyLineCount) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(out);

        while (emptyLineCount > 0) {
            // repeating the empty line once most likely takes up less space than the equivalent
            // run of empty lines
            int lineRepeatCount = Math.min(emptyLineCount - 1, 255);
            dataOutputStream.writeByte(lineRepeatCount);
            dataOutputStream.writeByte(URF_PACKBITS_CODE_FILL_REST_OF_LINE_IS_BLANK);
            emptyLineCount -= lineRepeatCount + 1;
        }

        return out.toByteArray();
    }

    /**
     * BitmapFactory.decodeFile returns null when the file cannot be decoded; the null goes back to
     * the caller, which skips that coupon.
     */
    protected Bitmap imageFromFile(String filePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap == null) {
            LFLog.w("LFPrinting", "BitmapFactory could not decode coupon image file at path: "
                    + filePath);
        } else {
            LFLog.v("LFPrinting", "Successfully decoded coupon image file at path: " + filePath);
        }
        return bitmap;
    }

    /**
     * Each output row is the packed pixels of one buffered line, left margin and image row
     * together, preceded by a repeat-count byte and followed by -128. For example, width 1830 with
     * a 360-pixel margin in colour gives a line buffer of (360 + 1830) * 4 = 8760 bytes.
     */
    protected byte[] urfDataForCouponImage(Bitmap couponImage, int leadingMarginInPixels, boolean color) throws IOException {
        // USE_COLOR follows color: lines are built from 4-byte RGBA pixels in colour, and from
        // 1-byte grey pixels otherwise.
        final boolean USE_COLOR = color;
        final int NUM_BYTES_PER_PIXEL = USE_COLOR ? 4 : 1;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream documentData = new DataOutputStream(out);

        final int sourceBytesPerLine = couponImage.getWidth() * NUM_BYTES_PER_PIXEL;
        final int numBytesForRawImageDataForSingleLineOfLeadingMargin = leadingMarginInPixels * NUM_BYTES_PER_PIXEL;
        final byte[] lineData = new byte[numBytesForRawImageDataForSingleLineOfLeadingMargin + sourceBytesPerLine];
        Arrays.fill(lineData, (byte) 255);

        // pixels are read a fifth of the image at a time to keep the buffer small
        final int numLinesToDraw = Math.max(1, couponImage.getHeight() / 5);

        // Holds numLinesToDraw rows of ARGB ints, e.g. 156 rows for a 780-line image; images
        // shorter than five lines are read one row at a time.
        int[] rawImageData = new int[couponImage.getWidth() * numLinesToDraw];


        byte[] encodedLineData;
        byte[] prevEncodedLineData = null;
        int r;
        int g;
        int b;
        int a;

        int lineRepeatCount = 0;
        for (int currentRow = 0; currentRow < couponImage.getHeight(); currentRow++) {
            // Fetches the next block of rows whenever a block boundary is reached; Math.min clips
            // the last block so getPixels never reads past the bottom of the bitmap.
            if (currentRow % numLinesToDraw == 0) {
                couponImage.getPixels(rawImageData, 0, couponImage.getWidth(), 0, currentRow,
                        couponImage.getWidth(), Math.min(numLinesToDraw, couponImage.getHeight() - currentRow));
            }
            Arrays.fill(lineData, (byte) 255); // set to white by default

            // generate line data
            int pixel;
            int curLineDataOffset = numBytesForRawImageDataForSingleLineOfLeadingMargin;
            // Row offset inside the fetched block, not inside the whole bitmap.
            int curLineRawImageDataOffset = (currentRow % numLinesToDraw) * couponImage.getWidth();
            for (int pixelIndex = curLineRawImageDataOffset;
                 pixelIndex < couponImage.getWidth() + curLineRawImageDataOffset; pixelIndex++) {
                pixel = rawImageData[pixelIndex];
                a = Color.alpha(pixel);
                r = Color.red(pixel);
                g = Color.green(pixel);
                b = Color.blue(pixel);


                // Colour is blended over white paper by alpha. For example, alpha 128 and red 200
                // give 200 * 128 / 255 + 255 * 127 / 255 = 227.
                if (a < 255) {
                    double alphaMultiplier = ((double) a) / 255;
                    r = (int) ((double) r * alphaMultiplier + 255 * (1 - alphaMultiplier));
                    g = (int) ((double) g * alphaMultiplier + 255 * (1 - alphaMultiplier));
                    b = (int) ((double) b * alphaMultiplier + 255 * (1 - alphaMultiplier));
                }
                // The fourth (alpha) byte keeps the buffer aligned at four bytes per pixel, but
                // the packer compares and copies only the first three.
                if (USE_COLOR) {
                    lineData[curLineDataOffset] = (byte) r;
                    lineData[curLineDataOffset + 1] = (byte) g;
                    lineData[curLineDataOffset + 2] = (byte) b;
                    lineData[curLineDataOffset + 3] = (byte) a;
                    curLineDataOffset += 4;
                } else {
                    // Grey is the plain mean of the blended channels, e.g. (200 + 100 + 30) / 3 =
                    // 110.
                    lineData[curLineDataOffset] = (byte) ((r + g + b) / 3);
                    curLineDataOffset += 1;
                }
            }


            encodedLineData = unirastPackBitsForRawLineData(lineData, USE_COLOR);

            // Rows are compared after packing. The repeat count is capped at 255 because it is
            // written as a single byte; once the cap is hit, an equal row starts a new group.
            final boolean curLineRepeated = (lineRepeatCount < 255 && prevEncodedLineData != null
                    && Arrays.equals(prevEncodedLineData, encodedLineData));
            if (curLineRepeated) {
                lineRepeatCount++;
            }

            final boolean lastRow = (currentRow == couponImage.getHeight() - 1);
            // A row that differs flushes the group held for the previous row. For rows A A A B,
            // the fourth row writes 2, A, -128, and B is then handled as the last row below. A
            // repeated last row is folded into the count first and then flushed.
            if ((!curLineRepeated && prevEncodedLineData != null) || (curLineRepeated && lastRow)) {
                // current line does not match previous line
                // write lineRepeatCount and the previous line
                documentData.writeByte(lineRepeatCount);
                documentData.write(prevEncodedLineData);
                documentData.writeByte(-128); // end of line

                lineRepeatCount = 0;
            }

            // handle the !curLineRepeated && lastRow case
            if (!curLineRepeated && lastRow) {
                assert (lineRepeatCount == 0) : "on last row with no repeat, but lineRepeatCount is " + lineRepeatCount
                        + " instead of 0";
                lineRepeatCount = 0;
                documentData.writeByte(lineRepeatCount);
                documentData.write(encodedLineData);
                documentData.writeByte(-128); // end of line
            }


            // Kept so the next row can be compared with this one and so a flushed group writes
            // this row's packed bytes.
            prevEncodedLineData = encodedLineData;
        }

        return out.toByteArray();
    }

    /**
     * Runs rawLineData through a basic PackBits encoder.
     */
    protected byte[] unirastPackBitsForRawLineData(byte[] rawLineData, boolean color) throws IOException {
        // Only the first three bytes of a colour pixel are compared and written, which drops the
        // alpha byte and gives three bytes per output pixel.
        final int NUM_BYTES_PER_PIXEL = color ? 4 : 1;
        final int pixelCompareLen = color ? 3 : 1;


        // pixel comparisons
        boolean haveRun; // run of identical pixels?

        int pixelOffsetToCompare = 0;
        int pixelToCopyOffset;
        int curPixelOffset;
        int count;
        int packBitsCode;
        int numPixelsToCopy;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(out);

        // The line includes the white left margin, which therefore usually packs into runs.
        int numPixels = rawLineData.length / NUM_BYTES_PER_PIXEL;

        boolean currIsEOF = false;

        curPixelOffset = 0;
        int sourcePixelIndex = 1;
        count = 0;
        while (!currIsEOF) {
            if (3 <= ++count) { // checking the first two pixels in a potential run doesn't make sense
                // compare the current pixel with the two pixels before it
                haveRun = true;
                for (int prevPixelOffset = (NUM_BYTES_PER_PIXEL * 2); prevPixelOffset > 0; prevPixelOffset -= NUM_BYTES_PER_PIXEL) {
                    pixelOffsetToCompare = curPixelOffset - prevPixelOffset;
                    for (int colorIndex = 0; colorIndex < pixelCompareLen; colorIndex++) {
                        if (rawLineData[pixelOffsetToCompare + colorIndex] != rawLineData[curPixelOffset + colorIndex]) {
                            haveRun = false;
                            break;
                        }
                    }
                    if (!haveRun) break;
                }
                if (haveRun) { // no "if (count > 1)" because we only get to this point if we've already counted three
                    // The last three pending pixels belong to the run, so only count - 3 earlier
                    // pixels are written as literals, with code -(n - 1).
                    if (count > 3) {
                        // write out extra repeated pixels from before
                        numPixelsToCopy = count - 3;
                        assert (numPixelsToCopy > 0) : "numPixelsToCopy(" + numPixelsToCopy + ") should be >0";
                        packBitsCode = -(numPixelsToCopy - 1);
                        dataOut.writeByte(packBitsCode);


                        for (pixelToCopyOffset = curPixelOffset - ((count - 1) * NUM_BYTES_PER_PIXEL);
                             numPixelsToCopy-- > 0; pixelToCopyOffset += NUM_BYTES_PER_PIXEL) {
                            dataOut.write(rawLineData, pixelToCopyOffset + 0, pixelCompareLen);
                        }
                    }
                    // switch to checking for identical pixel runs
                    count = 3;  // restore count
                    // Scans forward from sourcePixelIndex until a differing pixel, the line end,
                    // or a run length of 128, the most one code byte (count - 1 = 127) can
                    // express.
                    do {
                        if (sourcePixelIndex >= numPixels) {
                            // reached the end of the line during the run
                            currIsEOF = true;
                            break;
                        }
                        pixelOffsetToCompare = sourcePixelIndex * NUM_BYTES_PER_PIXEL;
                        sourcePixelIndex++;

                        boolean pixelsEqual = true;
                        for (int colorIndex = 0; colorIndex < pixelCompareLen; colorIndex++) {
                            if (rawLineData[pixelOffsetToCompare + colorIndex] != rawLineData[curPixelOffset
                                    + colorIndex]) {
                                pixelsEqual = false;
                                break;
                            }
                        }
                        if (pixelsEqual) {
                            // same pixel as before
                            count++;
                            if (count == 128) break;
                        } else {
                            break;
                        }
                    } while (true);

                    // write run
                    packBitsCode = count - 1;
                    dataOut.writeByte(packBitsCode);
                    dataOut.write(rawLineData, curPixelOffset + 0, pixelCompareLen);

                    // After a mismatch, the differing pixel just read becomes the single pending
                    // literal; after the end of the line or a full run of 128, nothing is pending.
                    if (currIsEOF || count == 128) {
                        // nothing pending after the run
                        count = 0;
                    } else {
                        count = 1;  // start over with new pixel being counted
                    }
                }
            }

            // A literal block holds at most 128 pixels. At 130 pending, the oldest 128 are written
            // with code -127 and the newest two stay pending, since they may still begin a run.
            if (count == 130) {
                numPixelsToCopy = 128;
                packBitsCode = -127;
                dataOut.writeByte(packBitsCode);

                for (pixelToCopyOffset = curPixelOffset - ((count - 1) * NUM_BYTES_PER_PIXEL);
                     numPixelsToCopy-- > 0; pixelToCopyOffset += NUM_BYTES_PER_PIXEL) {
                    dataOut.write(rawLineData, pixelToCopyOffset + 0, pixelCompareLen);
                }
                count = 2;  // correct count after flush
            }

            // Moves to the next unread pixel, and sets EOF once every pixel has been taken.
            if (sourcePixelIndex < numPixels) {
                curPixelOffset = sourcePixelIndex * NUM_BYTES_PER_PIXEL;
            } else {
                currIsEOF = true;
            }
            sourcePixelIndex++;
        }

        // EOL stuff
        if (count > 0) { // if count==0 then last thing written was a run - no literal pixels pending
            // write remaining literal pixels
            if (count > 128) {
                // a literal block holds at most 128 pixels
                dataOut.writeByte(-127);
                for (pixelToCopyOffset = rawLineData.length - (count * NUM_BYTES_PER_PIXEL), numPixelsToCopy = 128;
                     numPixelsToCopy-- > 0; pixelToCopyOffset += NUM_BYTES_PER_PIXEL) {
                    dataOut.write(rawLineData, pixelToCopyOffset + 0, pixelCompareLen);
                }
                count -= 128;
            }
            numPixelsToCopy = count;
            packBitsCode = -(numPixelsToCopy - 1);
            dataOut.writeByte(packBitsCode);
            for (pixelToCopyOffset = rawLineData.length - (count * NUM_BYTES_PER_PIXEL);
                 pixelToCopyOffset < rawLineData.length; pixelToCopyOffset += NUM_BYTES_PER_PIXEL) {
                dataOut.write(rawLineData, pixelToCopyOffset + 0, pixelCompareLen);
            }
        }

        return out.toByteArray();
    }

    /**
     * The stream is closed in finally even if writing fails, and the IOException still reaches
     * createPages.
     */
    protected void writeDocumentDataToFile(ByteArrayOutputStream documentData, String generatedDocumentPath)
            throws IOException {
        FileOutputStream out = new FileOutputStream(generatedDocumentPath);
        try {
            documentData.writeTo(out);
        } finally {
            out.close();
        }
    }




    /**
     * Written as four single bytes followed by seven big-endian ints, 32 bytes in total; writeByte
     * keeps only the low eight bits of each of the first four fields, and unset fields stay 0.
     */
    class UrfPageHeader {
        int bpp;
        int colorSpace;
        int duplexMode;
        int quality;
        int unknown1;
        int unknown2;
        int pageWidth;
        int pageHeight;
        int resolution;
        int unknown3;
        int unknown4;

        byte[] getBytes() throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream(8);
            DataOutputStream dataOutputStream = new DataOutputStream(out);
            dataOutputStream.writeByte(bpp);
            dataOutputStream.writeByte(colorSpace);
            dataOutputStream.writeByte(duplexMode); // duplex mode
            dataOutputStream.writeByte(quality);
            dataOutputStream.writeInt(unknown1);
            dataOutputStream.writeInt(unknown2);
            dataOutputStream.writeInt(pageWidth);
            dataOutputStream.writeInt(pageHeight);
            dataOutputStream.writeInt(resolution);
            dataOutputStream.writeInt(unknown3);
            dataOutputStream.writeInt(unknown4);

            return out.toByteArray();
        }
    }
}
