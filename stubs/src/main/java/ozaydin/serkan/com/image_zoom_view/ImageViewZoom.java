// A stand-in for the ImageViewZoom library, written for this app: the image view that the layouts
// name (inflated from XML) and the screens use.
package ozaydin.serkan.com.image_zoom_view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class ImageViewZoom extends AppCompatImageView {
    public ImageViewZoom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
