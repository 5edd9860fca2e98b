/*
 * Runnable that calls onResumeOnThread on the static activity, not on its stored owner.
 */
package com.soldelin.foeandroid;

class ResumeOnThreadRunnable implements Runnable {
	final foeandroid owner;

	ResumeOnThreadRunnable(foeandroid owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		foeandroid.getActivity().onResumeOnThread();
	}
}
