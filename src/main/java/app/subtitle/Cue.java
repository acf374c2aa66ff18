/*
 * Holds one immutable cue (text or bitmap plus layout, size and window-colour values) and converts
 * it to and from an Android Bundle. Cue.Builder collects the values, starting either from fixed
 * defaults or from an existing cue through buildUpon, and build() passes them to the constructor,
 * which freezes the text. toBundle writes every scalar field under the FIELD_* keys, plus a spans
 * list when there is one; toBundleWithImage adds the bitmap as PNG bytes. fromBundle reverses this
 * and applies only the keys that are present, so absent ones keep the Builder defaults. The static
 * initializer sets EMPTY and all keys.
 */
package app.subtitle;

import A0.Q_2;
import A0.a_2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import app.subtitle.c_2;

public final class Cue {
   /**
    * A cue whose text is the empty string and whose other values are the Builder defaults.
    */
   public static final Cue EMPTY;
   /**
    * Bundle keys shared by toBundle and fromBundle; each comes from Q_2.y0 with its own integer
    * argument, assigned in the static initializer.
    */
   public static final String FIELD_BITMAP;
   public static final String FIELD_BITMAP_BYTES;
   public static final String FIELD_BITMAP_HEIGHT;
   public static final String FIELD_LINE;
   public static final String FIELD_LINE_ANCHOR;
   public static final String FIELD_LINE_TYPE;
   public static final String FIELD_MULTI_ROW_ALIGNMENT;
   public static final String FIELD_POSITION;
   public static final String FIELD_POSITION_ANCHOR;
   public static final String FIELD_SHEAR_DEGREES;
   public static final String FIELD_SIZE;
   public static final String FIELD_SPANS;
   public static final String FIELD_TEXT;
   public static final String FIELD_TEXT_ALIGNMENT;
   public static final String FIELD_TEXT_SIZE;
   public static final String FIELD_TEXT_SIZE_TYPE;
   public static final String FIELD_VERTICAL_TYPE;
   public static final String FIELD_WINDOW_COLOR;
   public static final String FIELD_WINDOW_COLOR_SET;
   public final Bitmap bitmap;
   public final float bitmapHeight;
   /**
    * Null, a SpannedString snapshot of Spanned input, or a String; the caller's mutable
    * CharSequence object is never stored.
    */
   public final CharSequence text;
   public final Layout.Alignment textAlignment;
   public final Layout.Alignment multiRowAlignment;
   /**
    * When the Builder is left untouched, floats like this one hold -Float.MAX_VALUE and most int
    * fields hold Integer.MIN_VALUE, and these values survive a bundle round trip unchanged.
    */
   public final float line;
   public final int lineAnchor;
   public final int lineType;
   public final float position;
   public final int positionAnchor;
   public final float shearDegrees;
   public final float size;
   public final int windowColor;
   /**
    * Becomes true through Builder.setWindowColor and false again through
    * clearForceUnsetWindowColor; it is stored and compared apart from windowColor.
    */
   public final boolean windowColorSet;
   public final int textSizeType;
   public final float textSize;
   public final int verticalType;

   /**
    * Builder.build supplies these arguments by position, so this order (lineType before
    * lineAnchor, textSizeType and textSize before size) must match that call.
    */
   public Cue(
      CharSequence text,
      Layout.Alignment textAlignment,
      Layout.Alignment multiRowAlignment,
      Bitmap bitmap,
      float line,
      int lineType,
      int lineAnchor,
      float position,
      int positionAnchor,
      int textSizeType,
      float textSize,
      float size,
      float bitmapHeight,
      boolean windowColorSet,
      int windowColor,
      int verticalType,
      float shearDegrees
   ) {
      if (text == null) {
         a_2.e(bitmap);
      } else {
         a_2.a(bitmap == null);
      }

      // Spanned input is copied into a SpannedString, so later span edits on a SpannableString the
      // caller still holds cannot change this cue; other sequences such as StringBuilder are
      // frozen with toString.
      if (text instanceof Spanned) {
         this.text = SpannedString.valueOf(text);
      } else if (text != null) {
         this.text = text.toString();
      } else {
         this.text = null;
      }

      this.textAlignment = textAlignment;
      this.multiRowAlignment = multiRowAlignment;
      this.bitmap = bitmap;
      this.line = line;
      this.lineType = lineType;
      this.lineAnchor = lineAnchor;
      this.position = position;
      this.positionAnchor = positionAnchor;
      this.textSizeType = textSizeType;
      this.textSize = textSize;
      this.size = size;
      this.bitmapHeight = bitmapHeight;
      this.windowColorSet = windowColorSet;
      this.windowColor = windowColor;
      this.verticalType = verticalType;
      this.shearDegrees = shearDegrees;
   }

   /**
    * Rebuilds a cue from a bundle made by toBundle or toBundleWithImage, routing each value
    * through the Builder only when its key exists. For example, a bundle holding only FIELD_TEXT
    * yields a cue whose line and position are -Float.MAX_VALUE.
    */
   public static Cue fromBundle(Bundle bundle) {
      Cue.Builder builder = new Cue.Builder();
      CharSequence text = bundle.getCharSequence(FIELD_TEXT);
      // Spans are read only when text exists; a spans list with no text is ignored.
      if (text != null) {
         builder.setText(text);
         ArrayList spans = (ArrayList)bundle.getParcelableArrayList(FIELD_SPANS);
         if (spans != null) {
            // Each span bundle is passed to c_2.c together with a SpannableString copy of the
            // text, and that spannable then replaces the plain text set just above.
            SpannableString spannable = SpannableString.valueOf(text);
            Iterator iterator = spans.iterator();

            while (iterator.hasNext()) {
               c_2.c((Bundle)iterator.next(), spannable);
            }

            builder.setText(spannable);
         }
      }

      // A missing alignment leaves the Builder's null; a present value is cast to
      // Layout.Alignment, so another Serializable type under this key throws ClassCastException.
      Serializable textAlignment = bundle.getSerializable(FIELD_TEXT_ALIGNMENT);
      if (textAlignment != null) {
         builder.setTextAlignment((Layout.Alignment)textAlignment);
      }

      Serializable multiRowAlignment = bundle.getSerializable(FIELD_MULTI_ROW_ALIGNMENT);
      if (multiRowAlignment != null) {
         builder.setMultiRowAlignment((Layout.Alignment)multiRowAlignment);
      }

      // A Bitmap parcelable under FIELD_BITMAP wins; otherwise the PNG bytes that
      // toBundleWithImage stores are decoded.
      Bitmap bitmap = (Bitmap)bundle.getParcelable(FIELD_BITMAP);
      if (bitmap != null) {
         builder.setBitmap(bitmap);
      } else {
         byte[] bitmapBytes = bundle.getByteArray(FIELD_BITMAP_BYTES);
         if (bitmapBytes != null) {
            // decodeByteArray returns null for bytes it cannot decode, and the cue then receives a
            // null bitmap.
            builder.setBitmap(BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length));
         }
      }

      // The line value and its type are applied as a pair only when both keys exist; if either is
      // missing, both keep their defaults.
      if (bundle.containsKey(FIELD_LINE) && bundle.containsKey(FIELD_LINE_TYPE)) {
         builder.setLine(bundle.getFloat(FIELD_LINE), bundle.getInt(FIELD_LINE_TYPE));
      }

      if (bundle.containsKey(FIELD_LINE_ANCHOR)) {
         builder.setLineAnchor(bundle.getInt(FIELD_LINE_ANCHOR));
      }

      if (bundle.containsKey(FIELD_POSITION)) {
         builder.setPosition(bundle.getFloat(FIELD_POSITION));
      }

      if (bundle.containsKey(FIELD_POSITION_ANCHOR)) {
         builder.setPositionAnchor(bundle.getInt(FIELD_POSITION_ANCHOR));
      }

      // As with line, size and size type are set together only when both keys are present.
      if (bundle.containsKey(FIELD_TEXT_SIZE) && bundle.containsKey(FIELD_TEXT_SIZE_TYPE)) {
         builder.setTextSize(bundle.getFloat(FIELD_TEXT_SIZE), bundle.getInt(FIELD_TEXT_SIZE_TYPE));
      }

      if (bundle.containsKey(FIELD_SIZE)) {
         builder.setSize(bundle.getFloat(FIELD_SIZE));
      }

      if (bundle.containsKey(FIELD_BITMAP_HEIGHT)) {
         builder.setBitmapHeight(bundle.getFloat(FIELD_BITMAP_HEIGHT));
      }

      if (bundle.containsKey(FIELD_WINDOW_COLOR)) {
         builder.setWindowColor(bundle.getInt(FIELD_WINDOW_COLOR));
      }

      // This must run after setWindowColor, which always sets the flag, so a stored false clears
      // it again. Example: a cue with windowColorSet false and windowColor -16777216 writes both
      // keys; here the flag goes true and then back to false, matching the original. A bundle
      // without this key also ends with false.
      if (!bundle.getBoolean(FIELD_WINDOW_COLOR_SET, false)) {
         builder.clearForceUnsetWindowColor();
      }

      if (bundle.containsKey(FIELD_VERTICAL_TYPE)) {
         builder.setVerticalType(bundle.getInt(FIELD_VERTICAL_TYPE));
      }

      if (bundle.containsKey(FIELD_SHEAR_DEGREES)) {
         builder.setShearDegrees(bundle.getFloat(FIELD_SHEAR_DEGREES));
      }

      return builder.build();
   }

   /**
    * Copies every field into a new Builder, so calling build() without changes reproduces the same
    * field values, text object and Bitmap object.
    */
   public Cue.Builder buildUpon() {
      return new Cue.Builder(this);
   }

   /**
    * Writes every scalar field, defaults included, but leaves out the bitmap, which only
    * toBundleWithImage adds. Spans are stored only when c_2.a returns a non-empty list.
    */
   public final Bundle toBundle() {
      Bundle bundle = new Bundle();
      CharSequence text = this.text;
      if (text != null) {
         bundle.putCharSequence(FIELD_TEXT, text);
         if (text instanceof Spanned) {
            ArrayList spans = c_2.a((Spanned)text);
            if (!spans.isEmpty()) {
               bundle.putParcelableArrayList(FIELD_SPANS, spans);
            }
         }
      }

      // A null alignment is stored as a null value; fromBundle reads it back as null and skips the
      // setter.
      bundle.putSerializable(FIELD_TEXT_ALIGNMENT, this.textAlignment);
      bundle.putSerializable(FIELD_MULTI_ROW_ALIGNMENT, this.multiRowAlignment);
      bundle.putFloat(FIELD_LINE, this.line);
      bundle.putInt(FIELD_LINE_TYPE, this.lineType);
      bundle.putInt(FIELD_LINE_ANCHOR, this.lineAnchor);
      bundle.putFloat(FIELD_POSITION, this.position);
      bundle.putInt(FIELD_POSITION_ANCHOR, this.positionAnchor);
      bundle.putInt(FIELD_TEXT_SIZE_TYPE, this.textSizeType);
      bundle.putFloat(FIELD_TEXT_SIZE, this.textSize);
      bundle.putFloat(FIELD_SIZE, this.size);
      bundle.putFloat(FIELD_BITMAP_HEIGHT, this.bitmapHeight);
      bundle.putBoolean(FIELD_WINDOW_COLOR_SET, this.windowColorSet);
      bundle.putInt(FIELD_WINDOW_COLOR, this.windowColor);
      bundle.putInt(FIELD_VERTICAL_TYPE, this.verticalType);
      bundle.putFloat(FIELD_SHEAR_DEGREES, this.shearDegrees);
      return bundle;
   }

   /**
    * PNG is lossless, so the quality argument 0 does not change the pixels; the boolean from
    * compress is handed to a_2.g before the bytes are stored.
    */
   public Bundle toBundleWithImage() {
      Bundle bundle = this.toBundle();
      Bitmap bitmap = this.bitmap;
      if (bitmap != null) {
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         a_2.g(bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream));
         bundle.putByteArray(FIELD_BITMAP_BYTES, stream.toByteArray());
      }

      return bundle;
   }

   /**
    * TextUtils.equals compares text by characters, so cues that differ only in spans count as
    * equal. Alignments compare by identity, bitmaps by Bitmap.sameAs with two nulls matching, and
    * every numeric and flag field must match exactly.
    */
   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      } else if (obj != null && Cue.class == obj.getClass()) {
         Cue other = (Cue)obj;
         if (!TextUtils.equals(this.text, other.text) || this.textAlignment != other.textAlignment || this.multiRowAlignment != other.multiRowAlignment) {
            return false;
         } else if (this.bitmap == null) {
            if (other.bitmap != null) {
               return false;
            }
         } else {
            Bitmap otherBitmap = other.bitmap;
            if (otherBitmap == null || !this.bitmap.sameAs(otherBitmap)) {
               return false;
            }
         }

         // Checks the remaining fields in a fixed order and stops at the first mismatch; floats
         // are compared with primitive ==.
         return this.line != other.line
               ? false
               : (
                  this.lineType != other.lineType
                     ? false
                     : (
                        this.lineAnchor != other.lineAnchor
                           ? false
                           : (
                              this.position != other.position
                                 ? false
                                 : (
                                    this.positionAnchor != other.positionAnchor
                                       ? false
                                       : (
                                          this.size != other.size
                                             ? false
                                             : (
                                                this.bitmapHeight != other.bitmapHeight
                                                   ? false
                                                   : (
                                                      this.windowColorSet != other.windowColorSet
                                                         ? false
                                                         : (
                                                            this.windowColor != other.windowColor
                                                               ? false
                                                               : (
                                                                  this.textSizeType != other.textSizeType
                                                                     ? false
                                                                     : (
                                                                        this.textSize != other.textSize
                                                                           ? false
                                                                           : (
                                                                              this.verticalType != other.verticalType
                                                                                 ? false
                                                                                 : this.shearDegrees == other.shearDegrees
                                                                        )
                                                                     )
                                                               )
                                                         )
                                                   )
                                             )
                                       )
                                 )
                           )
                     )
               );
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      // Hashes the same seventeen fields that equals compares, boxing each primitive into the
      // array.
      return Objects.hash(
         new Object[]{
            this.text,
            this.textAlignment,
            this.multiRowAlignment,
            this.bitmap,
            this.line,
            this.lineType,
            this.lineAnchor,
            this.position,
            this.positionAnchor,
            this.size,
            this.bitmapHeight,
            this.windowColorSet,
            this.windowColor,
            this.textSizeType,
            this.textSize,
            this.verticalType,
            this.shearDegrees
         }
      );
   }

   static {
      // EMPTY is built before the keys are assigned; build() reads none of the FIELD_* keys, so
      // this order has no effect on it.
      Cue empty = new Cue.Builder().setText("").build();
      EMPTY = empty;
      // Arguments 0 to 18 are each used once across the 19 keys; the scalar fields take 1 to 16,
      // FIELD_SPANS takes 17 and FIELD_BITMAP_BYTES takes 18.
      FIELD_TEXT = Q_2.y0(0);
      FIELD_SPANS = Q_2.y0(17);
      FIELD_TEXT_ALIGNMENT = Q_2.y0(1);
      FIELD_MULTI_ROW_ALIGNMENT = Q_2.y0(2);
      FIELD_BITMAP = Q_2.y0(3);
      FIELD_BITMAP_BYTES = Q_2.y0(18);
      FIELD_LINE = Q_2.y0(4);
      FIELD_LINE_TYPE = Q_2.y0(5);
      FIELD_LINE_ANCHOR = Q_2.y0(6);
      FIELD_POSITION = Q_2.y0(7);
      FIELD_POSITION_ANCHOR = Q_2.y0(8);
      FIELD_TEXT_SIZE_TYPE = Q_2.y0(9);
      FIELD_TEXT_SIZE = Q_2.y0(10);
      FIELD_SIZE = Q_2.y0(11);
      FIELD_BITMAP_HEIGHT = Q_2.y0(12);
      FIELD_WINDOW_COLOR = Q_2.y0(13);
      FIELD_WINDOW_COLOR_SET = Q_2.y0(14);
      FIELD_VERTICAL_TYPE = Q_2.y0(15);
      FIELD_SHEAR_DEGREES = Q_2.y0(16);
   }

   /**
    * A mutable collector with public fields; setters return this for chaining, and each build()
    * call makes a new Cue from the current values.
    */
   public static final class Builder {
      public Bitmap bitmap;
      public float bitmapHeight;
      public CharSequence text;
      public Layout.Alignment textAlignment;
      public Layout.Alignment multiRowAlignment;
      public float line;
      public int lineAnchor;
      public int lineType;
      public float position;
      public int positionAnchor;
      public float shearDegrees;
      public float size;
      public int windowColor;
      public boolean windowColorSet;
      public int verticalType;
      public int textSizeType;
      public float textSize;

      /**
       * Text and bitmap start as null; line, position, textSize, size and bitmapHeight start at
       * -Float.MAX_VALUE; the anchor, type and verticalType fields start at Integer.MIN_VALUE;
       * windowColor starts at -16777216 with windowColorSet false, and shearDegrees keeps Java's
       * default of 0.
       */
      public Builder() {
         this.text = null;
         this.bitmap = null;
         this.textAlignment = null;
         this.multiRowAlignment = null;
         this.line = -3.4028235E38F;
         this.lineType = Integer.MIN_VALUE;
         this.lineAnchor = Integer.MIN_VALUE;
         this.position = -3.4028235E38F;
         this.positionAnchor = Integer.MIN_VALUE;
         this.textSizeType = Integer.MIN_VALUE;
         this.textSize = -3.4028235E38F;
         this.size = -3.4028235E38F;
         this.bitmapHeight = -3.4028235E38F;
         this.windowColorSet = false;
         this.windowColor = -16777216;
         this.verticalType = Integer.MIN_VALUE;
      }

      /**
       * Takes the cue's already-frozen text and shares its Bitmap object by reference; the pixels
       * are not copied.
       */
      public Builder(Cue cue) {
         this.text = cue.text;
         this.bitmap = cue.bitmap;
         this.textAlignment = cue.textAlignment;
         this.multiRowAlignment = cue.multiRowAlignment;
         this.line = cue.line;
         this.lineType = cue.lineType;
         this.lineAnchor = cue.lineAnchor;
         this.position = cue.position;
         this.positionAnchor = cue.positionAnchor;
         this.textSizeType = cue.textSizeType;
         this.textSize = cue.textSize;
         this.size = cue.size;
         this.bitmapHeight = cue.bitmapHeight;
         this.windowColorSet = cue.windowColorSet;
         this.windowColor = cue.windowColor;
         this.verticalType = cue.verticalType;
         this.shearDegrees = cue.shearDegrees;
      }

      /**
       * Because the constructor freezes the text, later changes to a mutable CharSequence given to
       * setText do not reach cues that were already built.
       */
      public Cue build() {
         Cue cue = new Cue(
            this.text, this.textAlignment, this.multiRowAlignment, this.bitmap, this.line, this.lineType, this.lineAnchor, this.position, this.positionAnchor, this.textSizeType, this.textSize, this.size, this.bitmapHeight, this.windowColorSet, this.windowColor, this.verticalType, this.shearDegrees
         );
         return cue;
      }

      /**
       * Only the flag is reset; windowColor keeps its value, which toBundle still writes and
       * equals still compares.
       */
      public Cue.Builder clearForceUnsetWindowColor() {
         this.windowColorSet = false;
         return this;
      }

      public int getLineAnchor() {
         return this.lineAnchor;
      }

      public int getPositionAnchor() {
         return this.positionAnchor;
      }

      public CharSequence getText() {
         return this.text;
      }

      public Cue.Builder setBitmap(Bitmap bitmap) {
         this.bitmap = bitmap;
         return this;
      }

      public Cue.Builder setBitmapHeight(float bitmapHeight) {
         this.bitmapHeight = bitmapHeight;
         return this;
      }

      /**
       * The line value and its type are always set as one pair, just as fromBundle requires both
       * keys.
       */
      public Cue.Builder setLine(float line, int lineType) {
         this.line = line;
         this.lineType = lineType;
         return this;
      }

      public Cue.Builder setLineAnchor(int lineAnchor) {
         this.lineAnchor = lineAnchor;
         return this;
      }

      public Cue.Builder setMultiRowAlignment(Layout.Alignment multiRowAlignment) {
         this.multiRowAlignment = multiRowAlignment;
         return this;
      }

      public Cue.Builder setPosition(float position) {
         this.position = position;
         return this;
      }

      public Cue.Builder setPositionAnchor(int positionAnchor) {
         this.positionAnchor = positionAnchor;
         return this;
      }

      public Cue.Builder setShearDegrees(float shearDegrees) {
         this.shearDegrees = shearDegrees;
         return this;
      }

      public Cue.Builder setSize(float size) {
         this.size = size;
         return this;
      }

      public Cue.Builder setText(CharSequence text) {
         this.text = text;
         return this;
      }

      public Cue.Builder setTextAlignment(Layout.Alignment textAlignment) {
         this.textAlignment = textAlignment;
         return this;
      }

      /**
       * Size and size type are set as one pair, in line with the two-key check in fromBundle.
       */
      public Cue.Builder setTextSize(float textSize, int textSizeType) {
         this.textSize = textSize;
         this.textSizeType = textSizeType;
         return this;
      }

      public Cue.Builder setVerticalType(int verticalType) {
         this.verticalType = verticalType;
         return this;
      }

      /**
       * Also sets windowColorSet to true; fromBundle calls clearForceUnsetWindowColor afterwards
       * to keep the colour value while marking it unset.
       */
      public Cue.Builder setWindowColor(int windowColor) {
         this.windowColor = windowColor;
         this.windowColorSet = true;
         return this;
      }
   }
}
