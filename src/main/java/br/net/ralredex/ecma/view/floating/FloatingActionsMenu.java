package br.net.ralredex.ecma.view.floating;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Menu de ações flutuantes: um botão principal que mostra (expand) ou esconde (collapse) os botões
 * adicionados, empilhados acima dele.
 */
public class FloatingActionsMenu extends LinearLayout {

	private final FloatingActionButton mainButton;
	private boolean expanded = false;

	public FloatingActionsMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mainButton = new FloatingActionButton(context);
		mainButton.setIcon(android.R.drawable.ic_input_add);
		mainButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
		addView(mainButton);
	}

	/**
	 * O botão entra acima do principal e segue o estado atual do menu.
	 */
	public void addButton(FloatingActionButton button) {
		button.setVisibility(expanded ? VISIBLE : GONE);
		addView(button, getChildCount() - 1);
	}

	public void toggle() {
		if (expanded) {
			collapse();
		} else {
			expand();
		}
	}

	public void expand() {
		setExpanded(true);
	}

	public void collapse() {
		setExpanded(false);
	}

	public boolean isExpanded() {
		return expanded;
	}

	private void setExpanded(boolean expanded) {
		this.expanded = expanded;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != mainButton) {
				child.setVisibility(expanded ? VISIBLE : GONE);
			}
		}
	}
}
