/*
 * Dagger provider for DatabaseHelper. attach resolves the Context binding, and get builds a new
 * DatabaseHelper from it on each call, so attach has to run first.
 */
package pl.jallavan.mobile.persistence;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import javax.inject.Provider;

/**
 * DatabaseHelper
 */
public final class DatabaseHelper$$InjectAdapter extends Binding<DatabaseHelper> implements Provider<DatabaseHelper> {
  private Binding<Context> context;

  public DatabaseHelper$$InjectAdapter() {
    super("pl.jallavan.mobile.persistence.DatabaseHelper", "members/pl.jallavan.mobile.persistence.DatabaseHelper", false, DatabaseHelper.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("android.content.Context", DatabaseHelper.class, getClass().getClassLoader());
  }

  @Override
  public DatabaseHelper get() {
    // No member injection follows construction, because DatabaseHelper is wired only through its
    // injected constructor.
    DatabaseHelper result = new DatabaseHelper(context.get());
    return result;
  }

}
