/*
 * Assembles an expandable panel view: a header inflated from a layout, whose title, description,
 * icon and indicator are found by id, optionally followed by a detail view that the header opens
 * and closes. Setters return the builder for chaining, and most of them inflate the header on
 * first use through getHeader, so a different header layout id must be set before any setter that
 * touches header views. apply wraps the header in an ExpansionHeader, puts the detail in an
 * ExpansionLayout inside the wrapper's dynamic container, and returns the wrapper. Static
 * factories build info, summary and sync panels from these steps.
 */
package br.net.ralredex.ecma.view.expansionpanel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.net.ralredex.api.comm.ArquivoCommandServer;
import br.net.ralredex.api.comm.BinaryCommandServer;
import br.net.ralredex.api.comm.TransferWithValidationCommandServer;
import br.net.ralredex.ecma.view.R;
import br.net.ralredex.ecma.view.adapter.ExpansionAdapter;
import br.net.ralredex.ecma.view.interfaces.IAsyncListener;
import br.net.ralredex.ecma.view.interfaces.IExpansion;
import br.net.ralredex.ecma.view.interfaces.IExpansionListener;
import br.net.ralredex.ecma.view.util.SincronizacaoAsyncTask;
import br.net.ralredex.ecma.view.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class ExpansionBuilder {

    /**
     * Shared listeners returned by the static accessors below; each overrides only setTextView, so
     * other view kinds fall to ExpansionListener's own methods.
     */
    private static IExpansionListener expansionListenerInvisibleTextView = new ExpansionListener() {
        @Override
        public void setTextView(int resourceId, TextView textView) {
            // INVISIBLE keeps the view's space in the layout, so neighbouring header fields do not
            // shift.
            textView.setVisibility(View.INVISIBLE);

        }

    };

    private static IExpansionListener expansionListenerBackgroundGreenTextView = new ExpansionListener() {
        @Override
        public void setTextView(int resourceId, TextView textView) {
            UIHelper.setBackgroundTint(textView, Color.GREEN);
        }
    };

    private static IExpansionListener expansionListenerBackgroundRedTextView = new ExpansionListener() {

        @Override
        public void setTextView(int resourceId, TextView textView) {
            UIHelper.setBackgroundTint(textView, Color.RED);

        }

    };

    /**
     * View ids looked up inside the header. The defaults match the item_header layout and can be
     * replaced before the header views are first read.
     */
    private int imageTitleId;
    private int titleId;
    private int descriptionId;
    private int indicatorId;
    private int indicatorResourceId;
    private int layoutHeaderId;
    private int layoutDetailId;
    /**
     * Wrapper layout; newExpansion expects it to contain the dynamicLayoutContainer id.
     */
    private int layoutExpansionId;
    /**
     * When false, apply hides the indicator and tells the header not to toggle on click.
     */
    private boolean isToggle;
    /**
     * Looked up once in apply and reused on later calls, so changing indicatorId after the first
     * apply has no effect.
     */
    private ImageView indicatorImageView;
    private Context context;
    private ListView expansionListView;
    private View.OnClickListener onClickListener;
    /**
     * Created lazily by getExpansionItens and used only for the ListView adapter, never by apply.
     */
    private List<IExpansion> expansionItens;
    private ExpansionHeader expansionHeader;
    /**
     * Either supplied by setHeader or inflated lazily by getHeader from layoutHeaderId.
     */
    private View layoutHeader;
    /**
     * Optional content shown under the header; when it is null, apply produces a header with
     * nothing to expand.
     */
    private View layoutDetail;

    /**
     * Only ids and defaults are set here; no view is inflated until a header or detail is first
     * needed.
     */
    public ExpansionBuilder(Context context) {
        this.layoutHeaderId = R.layout.item_header;
        this.layoutDetailId = R.layout.item_lines;
        this.layoutExpansionId = R.layout.expansion_panel_programmatically;
        this.imageTitleId = R.id.dcIv1;
        this.titleId = R.id.dcTv1;
        this.descriptionId = R.id.dcTv2;
        this.indicatorId = R.id.dcIv2;
        this.indicatorResourceId = R.drawable.ic_expansion_header_indicator_grey_24dp;
        this.isToggle = true;

        this.context = context;
    }

    public static ExpansionBuilder create(Context context) {
        return new ExpansionBuilder(context);
    }

    public ExpansionHeader getExpansionHeader() {
        return expansionHeader;
    }

    public ExpansionBuilder setIndicatorDefault() {
        return this;
    }

    /**
     * A null listener is ignored, so an earlier one is kept.
     */
    public ExpansionBuilder setOnClick(View.OnClickListener onClickListener) {
        if (onClickListener != null) {
            this.onClickListener = onClickListener;
        }
        return this;
    }

    /**
     * Inflates the default header through getHeader if none exists yet. Call setLayoutHeaderId or
     * setHeader first when another layout is wanted, because a later id change does not replace a
     * header that is already inflated.
     */
    public ExpansionBuilder setTitle(String title) {
        this.getTitle().setText(title);
        return this;
    }

    /**
     * Color.parseColor throws IllegalArgumentException for strings it cannot parse, such as a hex
     * value without the leading #; null leaves the color unchanged.
     */
    public ExpansionBuilder setTitleColor(String colorHex) {
        if (colorHex != null) {
            this.getTitle().setTextColor(Color.parseColor(colorHex));
        }
        return this;
    }

    public ExpansionBuilder setDescription(String description) {
        this.getDescription().setText(description);
        return this;
    }

    public ExpansionBuilder setIndicatorId(int indicatorId) {
        this.indicatorId = indicatorId;
        return this;
    }

    public ExpansionBuilder setToggle(boolean isToggle) {
        this.isToggle = isToggle;
        return this;
    }

    /**
     * Replaces any header already inflated, so text set through earlier setters is lost with the
     * old view.
     */
    public ExpansionBuilder setHeader(View layoutHeader) {
        this.layoutHeader = layoutHeader;
        return this;
    }

    public ExpansionBuilder setDetail(View layoutDetail) {
        this.layoutDetail = layoutDetail;
        return this;
    }

    public ExpansionBuilder setLayoutHeaderId(int layoutHeaderId) {
        this.layoutHeaderId = layoutHeaderId;
        return this;
    }

    /**
     * Inflates the detail at once with no parent, replacing any view given to setDetail.
     */
    public ExpansionBuilder setLayoutDetailId(int layoutDetailId) {
        this.layoutDetailId = layoutDetailId;
        this.layoutDetail = LayoutInflater.from(context).inflate(this.layoutDetailId, null);
        return this;
    }

    public ExpansionBuilder setImageTitleId(int imageTitleId) {
        this.imageTitleId = imageTitleId;
        return this;
    }

    public ExpansionBuilder setTitleId(int titleId) {
        this.titleId = titleId;
        return this;
    }

    public ExpansionBuilder setDescriptionId(int descriptionId) {
        this.descriptionId = descriptionId;
        return this;
    }

    public ExpansionBuilder setImageTitleResource(int resourceId) {
        this.getImageTitle().setImageResource(resourceId);
        return this;
    }

    public ExpansionBuilder setImageTitleDrawable(Drawable drawable) {
        this.getImageTitle().setImageDrawable(drawable);
        return this;
    }

    /**
     * Finds the view and hands it to the listener straight away. The listener is not kept, so the
     * shown value is a snapshot until this is called again. A missing id gives null, which matches
     * no branch.
     */
    public ExpansionBuilder setHeaderTextView(int resourceId, IExpansionListener listener) {
        View view = getHeader().findViewById(resourceId);
        // Order matters: subclasses of TextView such as Button take this first branch, and the
        // final instanceof View branch catches any other non-null view.
        if (view instanceof TextView) {
            listener.setTextView(resourceId, (TextView) view);
        } else if (view instanceof ImageView) {
            listener.setImageView(resourceId, (ImageView) view);
        } else if (view instanceof LinearLayout) {
            listener.setLinearLayout(resourceId, (LinearLayout) view);
        } else if (view instanceof RelativeLayout) {
            listener.setRelativeLayout(resourceId, (RelativeLayout) view);
        } else if (view instanceof View) {
            listener.setView(resourceId, view);
        }
        return this;
    }

    /**
     * Casts without checks, so a missing id or a target that is not a TextView throws at runtime.
     */
    public ExpansionBuilder setHeaderTextView(int resourceId, String value) {
        ((TextView) this.getHeader().findViewById(resourceId)).setText(value);
        return this;
    }

    /**
     * Items are only collected here; they reach a ListView through createListView, not through
     * apply.
     */
    public ExpansionBuilder addExpansion(IExpansion... expansions) {
        for (IExpansion expansion : expansions) {
            this.getExpansionItens().add(expansion);
        }
        return this;
    }

    /**
     * Reads layoutHeader directly rather than through getHeader, so a header must already exist
     * from an earlier setter or from setHeader.
     */
    public View apply() {
        if (indicatorImageView == null) {
            indicatorImageView = (ImageView) layoutHeader.findViewById(indicatorId);
            indicatorImageView.setImageResource(indicatorResourceId);
        }

        if (!isToggle) {
            indicatorImageView.setVisibility(View.GONE);
        }

        // Each call builds a new ExpansionHeader around the current header view and applies the
        // toggle flag and the click listener to it.
        expansionHeader = createHeader(context, indicatorImageView, getHeader());
        expansionHeader.setToggleOnClick(this.isToggle);
        if (this.onClickListener != null) {
            expansionHeader.setOnClickListener(this.onClickListener);
        }
        // Returns the inflated wrapper, not the header, so callers add this view to their own
        // layout.
        return newExpansion(this.context, this.layoutExpansionId, expansionHeader, this.layoutDetail);
    }

    public View getHeader() {
        if (layoutHeader == null) {
            this.layoutHeader = LayoutInflater.from(context).inflate(this.layoutHeaderId, null);
        }
        return layoutHeader;
    }

    public View getLayoutDetail() {
        return this.layoutDetail;
    }

    public int getLayoutHeaderId() {
        return layoutHeaderId;
    }

    public int getLayoutDetailId() {
        return layoutDetailId;
    }

    public TextView getTitle() {
        return (TextView) getHeader().findViewById(titleId);
    }

    public TextView getDescription() {
        return (TextView) getHeader().findViewById(descriptionId);
    }

    public ImageView getImageTitle() {
        return (ImageView) getHeader().findViewById(imageTitleId);
    }

    /**
     * @return the arrayList
     */
    public List<IExpansion> getExpansionItens() {
        if (expansionItens == null) {
            expansionItens = new ArrayList<IExpansion>();
        }
        return expansionItens;
    }

    public ListView getListView() {
        if (expansionListView == null) {
            expansionListView = new ListView(context);
        }
        return expansionListView;
    }

    /**
     * Sizes the lazily created ListView to fill its parent and installs a new adapter on each
     * call.
     */
    public ListView createListView() {
        this.getListView().setLayoutParams(
                new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        this.setAdapter(this.getListView());
        return this.getListView();
    }

    public void setAdapter(ListView listView) {
        // Uses the field directly, which is null unless addExpansion or getExpansionItens has run.
        listView.setAdapter(new ExpansionAdapter(this.context, expansionItens));
    }

    public static ExpansionBuilder info(Context context, int icon, String title, String description, String colorHex,
                                        boolean toggle, View detail, View.OnClickListener onClickListener) {
        // setImageTitleResource runs first and inflates the default item_header layout, so all
        // later setters in the chain act on that same header.
        return create(context).setImageTitleResource(icon).setTitle(title).setDescription(description).setTitleColor(colorHex)
                .setToggle(toggle).setDetail(detail).setOnClick(onClickListener);
    }

    public static ExpansionBuilder info(Context context, int icon, String title, String description,
                                        View.OnClickListener onClickListener) {
        // No color, no detail and toggle off: a plain clickable header.
        return info(context, icon, title, description, null, false, null, onClickListener);
    }

    public static View newExpansionInfo(Context context, int icon, String title, String description, String colorHex,
                                        View detail, View.OnClickListener onClickListener) {
        // Toggling is on only when there is a detail view; with detail null the indicator is
        // hidden and nothing expands.
        return info(context, icon, title, description, colorHex, detail != null, detail, onClickListener).apply();
    }

    public static View newExpansionInfo(Context context, int icon, String title, String description,
                                        View.OnClickListener onClickListener) {
        return info(context, icon, title, description, onClickListener).apply();
    }

    /**
     * Header that summarises pending sync work. dcTv3 shows BinaryCommandServer.count, and dcTv5
     * shows the sum of the file and transfer counts. Each is tinted red above zero and green at
     * zero, so counts of 2 and 1 show "3" in red on dcTv5.
     */
    public static View newExpansionSync(final Context context) {
        final IExpansionListener docPendente = new ExpansionListener() {

            @Override
            public void setTextView(int resourceId, TextView textView) {
                final int count = BinaryCommandServer.count();
                textView.setText(Integer.toString(count));
                if (count > 0) {
                    UIHelper.setBackgroundTint(textView, Color.RED);
                } else {
                    UIHelper.setBackgroundTint(textView, Color.GREEN);
                }
            }
        };

        final IExpansionListener arquivoPendente = new ExpansionListener() {

            @Override
            public void setTextView(int resourceId, TextView textView) {
                final int count = ArquivoCommandServer.count(context) + TransferWithValidationCommandServer.count(context);
                textView.setText(Integer.toString(count));
                if (count > 0) {
                    UIHelper.setBackgroundTint(textView, Color.RED);
                } else {
                    UIHelper.setBackgroundTint(textView, Color.GREEN);
                }
            }
        };

        final ExpansionBuilder builder = ExpansionBuilder.create(context);
        // setLayoutHeaderId comes first so that setImageTitleResource inflates the summary layout,
        // which holds dcTv3 and dcTv5.
        builder.setLayoutHeaderId(R.layout.item_header_summary).setImageTitleResource(R.drawable.ic_cloud_upload_black_48dp)
                .setHeaderTextView(R.id.dcTv3, docPendente).setHeaderTextView(R.id.dcTv5, arquivoPendente)
                .setOnClick(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Each click starts a new task, and its progress callback re-runs both
                        // listeners so the counts refresh on each progress update.
                        final SincronizacaoAsyncTask task = new SincronizacaoAsyncTask(context);
                        task.setAsyncListener(new IAsyncListener() {

                            @Override
                            public void updateProgress(int progress, String message) {
                                builder.setHeaderTextView(R.id.dcTv3, docPendente);
                                builder.setHeaderTextView(R.id.dcTv5, arquivoPendente);
                            }

                        });
                        task.start();
                    }
                }).setToggle(false);

        return builder.apply();
    }

    public static View newExpansionSummary(Context context, int imageResourceId, String title, String description,
                                           IExpansionListener valueListener, View.OnClickListener onClickListener) {
        return newExpansionSummary(context, imageResourceId, title, description, valueListener, null, null, onClickListener);
    }

    public static ExpansionBuilder summary(Context context, int imageResourceId, String title, String description,
                                           IExpansionListener valueListener, String priceAverageText, IExpansionListener priceAverageValue, View.OnClickListener onClickListener) {
        // Uses the summary layout: the description goes straight to dcTv2, and the value listener
        // runs once against dcTv3. Toggle is off and no detail is set.
        ExpansionBuilder builder = create(context).setLayoutHeaderId(R.layout.item_header_summary).setTitle(title)
                .setImageTitleResource(imageResourceId).setHeaderTextView(R.id.dcTv2, description)
                .setHeaderTextView(R.id.dcTv3, valueListener).setToggle(false).setOnClick(onClickListener);
        // Without a price-average label, dcTv4 and dcTv5 are both hidden; with one, the label text
        // is set and priceAverageValue fills dcTv5.
        if (priceAverageText != null) {
            builder.setHeaderTextView(R.id.dcTv4, priceAverageText);
            builder.setHeaderTextView(R.id.dcTv5, priceAverageValue);
        } else {
            builder.setHeaderTextView(R.id.dcTv4, ExpansionBuilder.invisibleTextView());
            builder.setHeaderTextView(R.id.dcTv5, ExpansionBuilder.invisibleTextView());
        }
        return builder;
    }

    public static View newExpansionSummary(Context context, int imageResourceId, String title, String description,
                                           IExpansionListener valueListener, String priceAverageText, IExpansionListener priceAverageValue, View.OnClickListener onClickListener) {
        return summary(context, imageResourceId, title, description, valueListener, priceAverageText, priceAverageValue,
                onClickListener).apply();
    }

    /**
     * The same instance is returned on every call; it can be shared because these listeners keep
     * no state.
     */
    public static IExpansionListener invisibleTextView() {
        return expansionListenerInvisibleTextView;
    }

    public static IExpansionListener backgroundGreenTextView() {
        return expansionListenerBackgroundGreenTextView;
    }

    public static IExpansionListener backgroundRedTextView() {
        return expansionListenerBackgroundRedTextView;
    }

    /**
     * Builds the final panel: the wrapper inflated from layoutId, with the header and optional
     * content placed in its dynamicLayoutContainer.
     */
    private static View newExpansion(Context context, int layoutId, ExpansionHeader headerView, View content) {
        /**
         * The inflated layout is a wrapper view holding the dynamic
         * container for the header and the expansion layout.
         */
        View expansionPanel = LayoutInflater.from(context).inflate(layoutId, null);
        ViewGroup dynamicLayoutContainer = (ViewGroup) expansionPanel.findViewById(R.id.dynamicLayoutContainer);

        /**
         * 1. Add the header view (the view which will open and close the
         * layout). 2. Add the expansion layout. 3. Connect the header view with
         * the expansion layout.
         */
        dynamicLayoutContainer.addView(headerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Without content the header is added alone and never linked to an expansion layout, so
        // clicking it expands nothing.
        if (content != null) {
            ExpansionLayout expansionLayout = createLayout(context, content);

            dynamicLayoutContainer.addView(expansionLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            headerView.setExpansionLayout(expansionLayout);
        }
        return expansionPanel;
    }

    /**
     * Wraps the header view in an ExpansionHeader with a white background and hands it the
     * indicator view.
     */
    private static ExpansionHeader createHeader(Context context, ImageView iconImageView, View view) {
        ExpansionHeader header = new ExpansionHeader(context);
        header.setBackgroundColor(Color.WHITE);
        header.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        /**
         * Inside the header view we just created. Assign the image view to our
         * header indicator.
         */
        header.setExpansionHeaderIndicator(iconImageView);

        return header;
    }

    private static ExpansionLayout createLayout(Context context, View content) {
        ExpansionLayout expansionLayout = new ExpansionLayout(context);
        LinearLayout sList = new LinearLayout(context);
        sList.setOrientation(LinearLayout.VERTICAL);
        // Content is added at a fixed height of 48 dp, converted to pixels by UIHelper.dpToPx,
        // whatever its own size.
        expansionLayout.addView(content, ViewGroup.LayoutParams.MATCH_PARENT, UIHelper.dpToPx(context, 48));
        return expansionLayout;
    }

}
