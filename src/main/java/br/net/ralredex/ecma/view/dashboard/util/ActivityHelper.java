package br.net.ralredex.ecma.view.dashboard.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.net.ralredex.api.services.OSEController;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.R;
import br.net.ralredex.ecma.view.SignActivity;
import br.net.ralredex.ecma.view.dashboard.interfaces.IBaseActivity;
import br.net.ralredex.ecma.view.entity.ArgumentTheme;

import org.slf4j.Logger;

/**
 * Monta a barra de ação própria (a view actionbar_compat do layout) de uma tela. Criado no construtor
 * da tela, antes do onCreate: por isso guarda só a referência da activity.
 */
public class ActivityHelper {

	private static final Logger LOG = Logs.of(ActivityHelper.class);

	protected final Activity mActivity;

	private ImageView mHome;
	private TextView mTitle;
	private ProgressBar mRefresh;

	protected ActivityHelper(Activity activity) {
		this.mActivity = activity;
	}

	public static ActivityHelper createInstance(Activity activity) {
		return new ActivityHelper(activity);
	}

	/**
	 * Aplica o tema escolhido para a tela, antes de qualquer view ser inflada. Sem tema informado,
	 * fica o do manifesto.
	 */
	public void setTheme(Bundle savedInstanceState) {
		Object theme = savedInstanceState != null ? savedInstanceState.getSerializable(SignActivity.EXTRA_KEY_ARG_CURRENT_THEME) : null;
		if (theme == null && mActivity.getIntent() != null) {
			theme = mActivity.getIntent().getSerializableExtra(SignActivity.EXTRA_KEY_ARG_CURRENT_THEME);
		}
		if (theme instanceof ArgumentTheme) {
			mActivity.setTheme(((ArgumentTheme) theme).getThemeResId());
		}
	}

	private ViewGroup getActionBarCompat() {
		return ((IBaseActivity) mActivity).getActionBarCompat();
	}

	/**
	 * Título nulo: estilo da tela inicial, só o logotipo. Com título: botão que volta ao menu e o
	 * título. A cor (0 = a do tema) pinta o fundo da barra.
	 */
	public void setupActionBar(CharSequence title, int iconResId, int color) {
		final ViewGroup actionBar = getActionBarCompat();
		if (actionBar == null) {
			return;
		}
		if (color != 0) {
			actionBar.setBackgroundColor(color);
		}
		if (mHome == null || mHome.getParent() != actionBar) {
			mHome = new ImageButton(mActivity);
			mHome.setBackground(null);
			actionBar.addView(mHome, 0, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mTitle = newTitle();
			actionBar.addView(mTitle, 1);
		}
		mHome.setImageResource(iconResId);
		if (title == null) {
			mHome.setOnClickListener(null);
			mHome.setClickable(false);
			mTitle.setVisibility(View.GONE);
		} else {
			mHome.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goHome();
				}
			});
			mTitle.setText(title);
			mTitle.setVisibility(View.VISIBLE);
		}
	}

	public void setupActionBar(CharSequence title, int color) {
		setupActionBar(title, R.drawable.ic_title_home, color);
	}

	/** Barra da tela inicial: logotipo, sem volta ao menu. */
	public void setupHomeActivity() {
		setupActionBar(null, 0);
	}

	/** Barra de uma tela secundária: volta ao menu e o título da tela. */
	public void setupSubActivity() {
		setupActionBar(mActivity.getTitle(), 0);
	}

	public void setActionBarTitle(CharSequence title) {
		if (mTitle != null && mTitle.getParent() == getActionBarCompat()) {
			mTitle.setText(title);
			mTitle.setVisibility(View.VISIBLE);
		}
	}

	public View addActionBarTitle(String title) {
		final ViewGroup actionBar = getActionBarCompat();
		if (actionBar == null) {
			return null;
		}
		final TextView view = newTitle();
		view.setText(title);
		actionBar.addView(view);
		return view;
	}

	public View addActionButton(int iconResId, View.OnClickListener listener) {
		final ViewGroup actionBar = getActionBarCompat();
		if (actionBar == null) {
			return null;
		}
		final ImageButton button = new ImageButton(mActivity);
		button.setImageResource(iconResId);
		button.setBackground(null);
		button.setOnClickListener(listener);
		actionBar.addView(button, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return button;
	}

	/** Mostra ou esconde o indicador de atualização no fim da barra. */
	public void setRefreshActionButtonCompatState(boolean refreshing) {
		final ViewGroup actionBar = getActionBarCompat();
		if (actionBar == null) {
			return;
		}
		if (mRefresh == null || mRefresh.getParent() != actionBar) {
			mRefresh = new ProgressBar(mActivity);
			mRefresh.setIndeterminate(true);
			actionBar.addView(mRefresh);
		}
		mRefresh.setVisibility(refreshing ? View.VISIBLE : View.GONE);
	}

	/** Toque longo em Voltar leva ao menu do aplicativo. */
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goHome();
			return true;
		}
		return false;
	}

	/** O helper não acrescenta itens ao menu de opções. */
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	public void setOrientation(int orientation) {
		mActivity.setRequestedOrientation(orientation);
	}

	private void goHome() {
		if (LOG.isInfoEnabled()) {
			LOG.info("goHome - {}", mActivity.getClass().getSimpleName());
		}
		OSEController.getController().oseApi.goHome();
		mActivity.finish();
	}

	private TextView newTitle() {
		final TextView view = new TextView(mActivity);
		view.setTextSize(18);
		view.setTextColor(Color.WHITE);
		view.setSingleLine(true);
		view.setEllipsize(TextUtils.TruncateAt.END);
		view.setGravity(Gravity.CENTER_VERTICAL);
		view.setPadding(16, 0, 16, 0);
		view.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
		return view;
	}
}
