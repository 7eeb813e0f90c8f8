// Stand-in for the afinal library's HTTP callback: only declared by the app, so it holds nothing.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {
}
