/*
 * Shows the contact details of one product or station, chosen by the "selected_item" extra, and
 * lets the user email, phone or open its website. onCreate binds the views and builds the product
 * and station observables from the content provider; onResume, which Android calls after it,
 * combines those two streams into productWithStationsObservable and keeps only pairs whose product
 * id matches the configured product id. One subscription fills the name, logo, description and
 * address. Three more pair each button's click stream with the latest pair and launch a mail, dial
 * or web view intent for whichever entry's id matches the selected item.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import rx.Observable;
import rx.functions.Func2;

import sg.vallavio.NonNullFilter;
import sg.vallavio.ObservableOps;
import sg.vallavio.Tuple2;
import sg.vallavio.config.listeners.ProductObservable;
import sg.vallavio.config.listeners.StationsObservable;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.utils.ImageFinder;

public class ContactUsDetailActivity extends TopPanelAndSideMenuFragmentActivity {

    /**
     * Read from the R.string.product_id resource in onCreate; used both as the parent id of the
     * provider queries and to filter combined pairs in onResume.
     */
    private String productId;
    private ImageView backgroundImage;
    private TextView title;
    private TextView productOrStationName;
    private TextView contactUsAddressLbl;
    private TextView productOrStationDescription;
    /**
     * Both source observables are built in initObservables from provider queries keyed by
     * productId through the support loader manager.
     */
    private Observable<Product> productObservable;
    private Observable<List<Station>> stationsObservable;
    private ImageView productOrStationLogo;
    private Button emailUsBtn;
    private Button phoneUsBtn;
    private Button websiteBtn;

    /**
     * Click streams are created in initObservables, so initViews must already have bound the
     * buttons they wrap.
     */
    private Observable<View> emailUsButtonClickObservable;
    private Observable<View> phoneUsButtonClickObservable;
    private Observable<View> websiteButtonClickObservable;

    /**
     * Built in onResume; it feeds the detail display and is also passed to each of the three click
     * handlers.
     */
    private Observable<Tuple2<Product,List<Station>>> productWithStationsObservable;
    private TextView addressLbl;
    private TextView versionCodeLbl;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout must be set before initViews, because findViewById looks views up in the
        // content view.
        this.setContentView(R.layout.contact_us_details_layout);
        initViews();

        title.setText(this.getIntent().getStringExtra("selected_content_type"));
        // productId must be assigned before initObservables runs two lines below, which passes it
        // to both queries.
        this.productId = this.getResources().getString(R.string.product_id);
        initTopPanelAndSideMenu();

        // The version label gets a literal string here rather than a value read from the package
        // at runtime.
        versionCodeLbl.setText("1.0.1");
        initObservables();
        // Must follow initObservables; before that call both observable arguments are still null.
        setBackgroundImageAndColor(productObservable, stationsObservable, backgroundImage, title);
    }

    private void initObservables() {

        String authority = this.getResources().getString(R.string.contentprovider_authority);
        // Both queries use the same authority string and productId as the parent id.
        productObservable = new ProductObservable(authority).selectByParentId(productId, this, this.getSupportLoaderManager());
        stationsObservable = new StationsObservable(authority).selectByParentId(productId, this, this.getSupportLoaderManager());

        // ObservableOps.clicks receives the button fields, so these lines depend on initViews
        // having run first.
        emailUsButtonClickObservable =ObservableOps.clicks(emailUsBtn);
        phoneUsButtonClickObservable = ObservableOps.clicks(phoneUsBtn);
        websiteButtonClickObservable = ObservableOps.clicks(websiteBtn);
    }

    private void initViews() {
        backgroundImage = (ImageView) findViewById(R.id.contact_us_background_img);
        title = (TextView) findViewById(R.id.contact_us_title);
        productOrStationName = (TextView) findViewById(R.id.contact_us_product_station_name);
        productOrStationLogo = (ImageView) findViewById(R.id.contact_us_product_station_logo);

        productOrStationDescription = (TextView) findViewById(R.id.contact_us_product_station_description);

        emailUsBtn = (Button) findViewById(R.id.contact_email_btn);
        phoneUsBtn = (Button) findViewById(R.id.contact_phone_btn);
        websiteBtn = (Button) findViewById(R.id.contact_website_btn);
        contactUsAddressLbl = (TextView) findViewById(R.id.contact_address_label);
        addressLbl = (TextView) findViewById(R.id.address_lbl);
        versionCodeLbl = (TextView) findViewById(R.id.version_code_label);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The selected id may name either the product or one of its stations, so every handler
        // below checks the product and then each station.
        final String itemId = this.getIntent().getStringExtra("selected_item");

        // Selector for combineLatest: it returns the pair only when the product's id equals
        // productId, otherwise null. For example, with productId "A" a product with id "A" yields
        // (product, stations), while a product with id "B" yields null.
        final Func2<Product,List<Station>,Tuple2<Product,List<Station>>> productWithStationsSelector = new Func2<Product, List<Station>, Tuple2<Product, List<Station>>>() {
            @Override
            public Tuple2<Product, List<Station>> call(Product product, List<Station> stations) {
                Tuple2<Product,List<Station>> result;
                if (product.getId().equals(ContactUsDetailActivity.this.productId)) {
                    result = new Tuple2<>(product, stations);
                } else {
                    result = null;
                }
                return result;
            }
        };

        // combineLatest emits again whenever either source emits, once both have emitted; the
        // NonNullFilter then drops the selector's null results, so subscribers only see pairs for
        // the configured product.
        this.productWithStationsObservable =
                Observable.combineLatest(this.productObservable, this.stationsObservable, productWithStationsSelector).filter(new NonNullFilter());

        // The product check and the station loop both run on each pair, so if a station shares the
        // selected id, its values overwrite whatever the product set.
        this.addSubscription(this.productWithStationsObservable.subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Product, List<Station>>>() {
            @Override
            public void onNext(Tuple2<Product, List<Station>> productWithStations) {
                Product p = productWithStations.getA();
                List<Station> stations = productWithStations.getB();

                if (itemId.equals(p.getId())) {
                    productOrStationName.setText(p.getName());
                    // The logo is the image ImageFinder picks for a 100 by 100 request; Picasso
                    // shows the placeholder drawable until that image loads.
                    ImageFinder finder = new ImageFinder(p.getLogos());

                    Picasso.with(getApplicationContext())
                            .load(finder.findImage(100, 100).getUrlString())
                            .placeholder(R.drawable.generic_img_image)
                            .into(productOrStationLogo);
                    if (p.getDescription() != null){
                        productOrStationDescription.setText(p.getDescription());
                    }
                    // With no address, both the address heading and its value are hidden, and
                    // nothing in this class makes them visible again on a later emission.
                    if (p.getContact().getAddress() != null) {
                        contactUsAddressLbl.setText(p.getContact().getAddress());
                    } else {
                        addressLbl.setVisibility(View.GONE);
                        contactUsAddressLbl.setVisibility(View.GONE);
                    }
                }

                // The whole list is scanned, and every station whose id matches updates the views.
                for (Station s : stations) {
                    if (itemId.equals(s.getId())) {
                        productOrStationName.setText(s.getName());
                        ImageFinder finder = new ImageFinder(s.getLogos());

                        Picasso.with(getApplicationContext())
                                .load(finder.findImage(100,100).getUrlString())
                                .placeholder(R.drawable.generic_img_image)
                                .into(productOrStationLogo);
                        if (s.getDescription() != null){
                            productOrStationDescription.setText(s.getDescription());
                        }
                        if (s.getContact().getAddress() != null) {
                            contactUsAddressLbl.setText(s.getContact().getAddress());
                        } else {
                            addressLbl.setVisibility(View.GONE);
                            contactUsAddressLbl.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }));


        // The subscriber receives a pair from mergeLatestWithClickstream and sends a SENDTO intent
        // whose mailto URI is built from the matching entry's email.
        this.addSubscription(
                ObservableOps.mergeLatestWithClickstream(this.emailUsButtonClickObservable, this.productWithStationsObservable).subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Product, List<Station>>>() {
                    @Override
                    public void onNext(Tuple2<Product, List<Station>> productWithStations) {
                        Product p = productWithStations.getA();
                        List<Station> stations = productWithStations.getB();

                        if (itemId.equals(p.getId())) {
                            Intent i = new Intent(Intent.ACTION_SENDTO);
                            i.setType("text/plain");
                            // The email is appended to the mailto scheme as it is, without any
                            // encoding.
                            i.setData(Uri.parse("mailto:" + p.getContact().getEmail()));
                            startActivity(i);
                        }

                        for (Station s : stations) {
                            if (itemId.equals(s.getId())) {
                                Intent i = new Intent(Intent.ACTION_SENDTO);
                                i.setType("text/plain");
                                i.setData(Uri.parse("mailto:" + s.getContact().getEmail()));
                                startActivity(i);
                            }
                        }
                    }
                })
        );

        // The tel value is used as the complete dial URI, with no tel: prefix added here.
        this.addSubscription(
                ObservableOps.mergeLatestWithClickstream(this.phoneUsButtonClickObservable, this.productWithStationsObservable).subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Product, List<Station>>>() {
                    @Override
                    public void onNext(Tuple2<Product, List<Station>> productWithStations) {
                        Product p = productWithStations.getA();
                        List<Station> stations = productWithStations.getB();

                        if (itemId.equals(p.getId())) {
                            Intent i = new Intent(Intent.ACTION_DIAL);
                            i.setData(Uri.parse(p.getContact().getTel()));
                            startActivity(i);
                        }

                        for (Station s : stations) {
                            if (itemId.equals(s.getId())) {
                                Intent i = new Intent(Intent.ACTION_DIAL);
                                i.setData(Uri.parse(s.getContact().getTel()));
                                startActivity(i);
                            }
                        }
                    }
                })
        );


        // The website string is passed under the "selected_item" key, the same key other screens
        // use for item ids.
        this.addSubscription(
                ObservableOps.mergeLatestWithClickstream(this.websiteButtonClickObservable, this.productWithStationsObservable).subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Product, List<Station>>>() {
                    @Override
                    public void onNext(Tuple2<Product, List<Station>> productWithStations) {
                        Product p = productWithStations.getA();
                        List<Station> stations = productWithStations.getB();

                        if (itemId.equals(p.getId())) {
                            Intent i = new Intent(ContactUsDetailActivity.this, WebViewActivity.class);
                            i.putExtra("selected_item", p.getContact().getWebsiteString());
                            startActivity(i);
                        }


                        for (Station s : stations) {
                            if (itemId.equals(s.getId())) {
                                Intent i = new Intent(ContactUsDetailActivity.this, WebViewActivity.class);
                                i.putExtra("selected_item", s.getContact().getWebsiteString());
                                startActivity(i);
                            }
                        }
                    }
                })
        );

    }
}
