package landetix.mp3ringtonecutterandmaker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Loads its font from the assets file named by the first R.styleable.MyComponent attribute. A view
 * created from code alone keeps the default font.
 */
public class TextView extends AppCompatTextView {
	public TextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.MyComponent, 0, 0);
		// The attribute must name a font file present in assets, or the typeface cannot be created
		// and inflation fails.
		applyAssetFont(typedArray.getString(0));
		typedArray.recycle();
	}

	private void applyAssetFont(String fontFileName) {
		// The layout editor preview keeps the default font.
		if (!isInEditMode()) {
			setTypeface(Typeface.createFromAsset(getContext().getAssets(), fontFileName));
		}
	}

	public TextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.MyComponent, 0, 0);
		applyAssetFont(typedArray.getString(0));
		typedArray.recycle();
	}

	public TextView(Context context) {
		super(context);
	}

}
