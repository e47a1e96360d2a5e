/*
 * Queries the device's external image store for JPEG, PNG and GIF images whose modified or taken
 * time falls in a millisecond range, and turns each row into an ImageFileData holding its id,
 * path, content URI, time and, optionally, a rotated thumbnail. getImageFileList does all of the
 * querying. getDailyImageFileList only turns a calendar day into the start and end range it takes,
 * and isImageExist is a separate lookup by id. Results come back newest first, and month mode
 * keeps only the newest image of each day.
 */
package com.renvimex.walkertouch;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Calendar;

public class ImageFileDao {
    /**
     * Modes passed to getImageFileList; only MODE_MONTH changes its behaviour here, and any other
     * value returns every matching image.
     */
    public static final int MODE_MONTH = 0;
    public static final int MODE_MONTH_ALL = 1;
    public static final int MODE_DAY = 2;
    public static final int MODE_DAY_ALL = 3;
    /**
     * Thumbnail kinds passed through the size argument straight to
     * MediaStore.Images.Thumbnails.getThumbnail.
     */
    public static final int THUMBNAIL_MINI = MediaStore.Images.Thumbnails.MINI_KIND;
    
    public static final int THUMBNAIL_MICRO = MediaStore.Images.Thumbnails.MICRO_KIND;
    
    /**
     * One Options instance shared by every call that fetches thumbnails; it is prepared again
     * before each getThumbnail call instead of being created per call.
     */
    private static BitmapFactory.Options options = new BitmapFactory.Options();


    /**
     * Returns an empty list when the gallery permit preference is off or media is not mounted.
     * start and end are epoch milliseconds, with start inclusive and end exclusive. A limit above
     * zero caps how many images are added; zero or less means no cap. With thumFlag false no
     * thumbnail is loaded and bitmap stays null.
     */
    public static ArrayList<ImageFileData> getImageFileList(final Context context, final int mode, final int size, final long start,
                                                            final long end, final int limit, boolean thumFlag) {
        log.i("getImageFileList start. start=" + start);

        ArrayList<ImageFileData> images = new ArrayList<ImageFileData>();

        if (!PreferenceManager.getGalleryPermit()) {
            return images;
        }

        if (!C.isMediaMounted()) {
            return images;
        }

        final String[] imageColumns = new String[]{
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DATE_MODIFIED ,
                MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.MediaColumns.DATA,
                MediaStore.Images.ImageColumns.ORIENTATION};

        // DATE_MODIFIED is stored in seconds, so it is multiplied by 1000 before it is compared
        // with the millisecond bounds; DATE_TAKEN is already in milliseconds. A row matches if
        // either time is in range, e.g. a modified value of 1,700,000,000 compares as
        // 1,700,000,000,000.
        final String whereClause = "(" + MediaStore.MediaColumns.MIME_TYPE + " in(?, ?, ?))" +
                " and(" +
                "(" + MediaStore.MediaColumns.DATE_MODIFIED + " * 1000 >= ? and " +
                MediaStore.MediaColumns.DATE_MODIFIED + " * 1000 < ?" +
                ") or (" +
                MediaStore.Images.ImageColumns.DATE_TAKEN + " >= ? and " +
                MediaStore.Images.ImageColumns.DATE_TAKEN + " < ?" +
                ")" +
                ")";
        // The order must match the placeholders: the three MIME types, then start and end for the
        // modified test, then start and end again for the taken test.
        final String[] whereArgs = new String[]{
                "image/jpeg",
                "image/png",
                "image/gif",
                Long.toString(start),
                Long.toString(end),
                Long.toString(start),
                Long.toString(end)};

        // Sorts on taken time, or on modified time scaled to milliseconds when taken time is null
        // or 0, newest first; this is the same rule the loop uses to pick takenTime.
        final String sortOrder = "case ifnull(" + MediaStore.Images.ImageColumns.DATE_TAKEN + ", 0) when 0 then " + MediaStore.MediaColumns.DATE_MODIFIED + " * 1000 else " + MediaStore.Images.ImageColumns.DATE_TAKEN + " end desc";

        // oldTime holds the day of the last image added and starts at end; month mode compares
        // each image against it.
        Calendar oldTime = Calendar.getInstance();
        oldTime.setTimeInMillis(end);
        Calendar curTime = Calendar.getInstance();

        ContentResolver resolver = context.getApplicationContext().getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns, whereClause, whereArgs, sortOrder);
        log.i("count:" + (cursor == null ? 0 : cursor.getCount()));
        if (cursor != null && cursor.moveToFirst()) {
            final int indexID = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
            final int indexOldDate = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED );
            final int indexNewDate = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
            final int indexTitle = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            final int indexOrientation = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);

            int count = 0;
            do {
                long origId = cursor.getLong(indexID);
                long takenTime = cursor.getLong(indexOldDate);
                // A zero taken time falls back to the modified time, converted from seconds to
                // milliseconds.
                if (cursor.getLong(indexNewDate) != 0) {
                    takenTime = cursor.getLong(indexNewDate);
                } else {
                    takenTime *= 1000;
                }

                curTime.setTimeInMillis(takenTime);
                // In month mode only one image per day is taken
                if (mode == MODE_MONTH && curTime.get(Calendar.MONTH) == oldTime.get(Calendar.MONTH) && curTime.get(Calendar.DAY_OF_MONTH) == oldTime.get(Calendar.DAY_OF_MONTH)) {
                    // continue in a do-while jumps to the moveToNext condition, so a skipped row
                    // is not counted against limit and does not move oldTime. Only month and day
                    // of month are compared, not year.
                    continue;
                }

                String titlePath = cursor.getString(indexTitle);
                Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, origId);
                int orientation = cursor.getInt(indexOrientation);
                Bitmap bmp = null;
                if (thumFlag) {
                	C.setPurgeable(options, true);
                    bmp = MediaStore.Images.Thumbnails.getThumbnail(resolver, origId, size, options);
                    // An image whose thumbnail cannot be produced is left out of the result
                    // entirely.
                    if (bmp == null) {
                       continue;
                    }
                    // A non-zero ORIENTATION in degrees is applied by copying the bitmap through a
                    // rotation matrix with filtering; at 90 or 270 the width and height swap, e.g.
                    // 96x64 becomes 64x96.
                    if (orientation != 0) {
                        int w = bmp.getWidth();
                        int h = bmp.getHeight();
                        Matrix mtx = new Matrix();
                        mtx.postRotate(orientation);
                        bmp = Bitmap.createBitmap(bmp, 0, 0, w, h, mtx, true);
                    }
                }

                ImageFileData imgData = new ImageFileData();
                imgData.origId = origId;
                imgData.orientation = orientation;
                imgData.filePath = titlePath;
                imgData.takenTime = takenTime;
                imgData.bitmap = bmp;
                imgData.uri = uri;
                images.add(imgData);
                count++;
                // count only includes added images, so in month mode a limit of 5 yields five
                // different days.
                if (limit > 0 && count >= limit) {
                	break;
                }
                
                // Only added images move oldTime, so the next image from the same day is skipped
                // in month mode.
                oldTime.setTimeInMillis(takenTime);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        log.i("getImageFileList end. end=" + end);
        return images;
    }

    /**
     * Holder for one result. Its natural order puts the larger takenTime first, matching the
     * query's newest-first sort. videoFlag is never set in this class.
     */
    public static class ImageFileData implements Comparable<ImageFileData> {
        public long origId;
        public int orientation;
        public String filePath;
        
        public long takenTime;
        public Bitmap bitmap = null;
        public Uri uri;
        public boolean videoFlag = false;

        @Override
        public int compareTo(ImageFileData data) {
            if (takenTime < data.takenTime) {
                return 1;
            } else if (takenTime > data.takenTime) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Builds the local-time range from midnight of the given day to midnight of the next day and
     * passes it on. month is 1-based here and converted to Calendar's 0-based month. Adding one
     * DATE rolls over month and year ends, e.g. day 31 of a 31-day month ends at day 1 of the next
     * month.
     */
    public static ArrayList<ImageFileData> getDailyImageFileList(final Context context, final int type, final int size, final int year, final int month, final int day,
                                                                 final int limit, boolean thumFlag) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month - 1, day, 0, 0, 0);
        // set(year, ...) keeps the milliseconds from getInstance, so they are cleared here to
        // start exactly at midnight.
        cal.set(Calendar.MILLISECOND, 0);
        long dayNow = cal.getTimeInMillis();
        cal.add(Calendar.DATE, 1);
        long dayNext = cal.getTimeInMillis();
        return getImageFileList(context, type, size, dayNow, dayNext, limit, thumFlag);
    }
    
    /**
     * Returns true when the external image store has a row with this _ID, and false when media is
     * not mounted or no row matches.
     */
    public static boolean isImageExist(final Context context, final long id) {
        if (!C.isMediaMounted()) {
            return false;
        }
        
        Uri oriuri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String imageId = Long.toString(id);
        final String whereClause = MediaStore.MediaColumns._ID + "=?";
        final String[] whereArgs = new String[]{imageId};
        Cursor cursor = context.getApplicationContext().getContentResolver().query(oriuri, null, whereClause, whereArgs, null);
        
        boolean exist = cursor != null && cursor.moveToFirst();
        if (cursor != null) {
            cursor.close();
        }
        
        return exist;
    }
}
