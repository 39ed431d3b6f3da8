package com.dalrelio.hairstyles;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalrelio.hairstyles.model.CategoryModel;
import com.dalrelio.hairstyles.model.XMLHandler;
import com.dalrelio.hairstyles.utils.Common;
import com.dalrelio.hairstyles.utils.ConsentAd;
import com.dalrelio.hairstyles.utils.HideSystemUI;
import com.dalrelio.hairstyles.utils.InterstitialManager;

import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

/**
 * The catalogue screen: one row per category of assets/tutorials.xml. It asks for ad consent at
 * start, loads the interstitial and shows it on a tap on a row.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getLifecycle().addObserver(new HideSystemUI(this));
        new ConsentAd().init(this);
        InterstitialManager.getInstance(getApplicationContext());

        LinearLayout list = findViewById(R.id.categoryList);
        for (CategoryModel category : loadCategories()) {
            View row = getLayoutInflater().inflate(R.layout.item_category, list, false);
            ((ImageView) row.findViewById(R.id.categoryImage))
                    .setImageDrawable(Common.loadDrawableImageFromAsset(this, category.getNameOfCategory()));
            ((TextView) row.findViewById(R.id.categoryName)).setText(category.getNameOfCategory());
            ((TextView) row.findViewById(R.id.categoryCount))
                    .setText(getString(R.string.tutorials_count, category.getTutorialModels().size()));
            row.setOnClickListener(v -> InterstitialManager.getInstance(this).showInterstitial(this));
            list.addView(row);
        }
    }

    private List<CategoryModel> loadCategories() {
        XMLHandler handler = new XMLHandler();
        try (InputStream in = getAssets().open("tutorials.xml")) {
            SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
        } catch (Exception e) {
            throw new IllegalStateException("tutorials.xml could not be read", e);
        }
        return handler.getCategoryList();
    }
}
