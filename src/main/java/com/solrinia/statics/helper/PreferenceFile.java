/*
 * Gives typed access to one preference file through a PreferenceWraper obtained by file name. Each
 * value(key, default) call returns a new SharedPreference bound to that key: get reads with the
 * default as fallback, put writes and remove deletes. The overload is picked by the static type of
 * the default, so value("k", 0) gives an Integer preference and value("k", 0L) gives a Long one.
 */
package com.solrinia.statics.helper;

class PreferenceFile {

    private PreferenceWraper mPrefWraper;

    /**
     * Private; newInstance is the only way to create one.
     */
    private PreferenceFile(String prefFileName) {
        mPrefWraper = PreferenceWraper.getInstance(prefFileName);
    }

    public static PreferenceFile newInstance(String prefFileName) {
        return new PreferenceFile(prefFileName);
    }

    public SharedPreference<String> value(String key, String defaultValue) {
        return new SharedPreference<String>(key, defaultValue) {
            @Override
            public String get() {
                return mPrefWraper.getString(mKey, mDefaultValue);
            }

            @Override
            public void put(String value) {
                mPrefWraper.putString(mKey, value);
            }
        };
    }

    public SharedPreference<Integer> value(String key, Integer defaultValue) {
        return new SharedPreference<Integer>(key, defaultValue) {

            @Override
            public Integer get() {
                return mPrefWraper.getInt(mKey, mDefaultValue);
            }

            @Override
            public void put(Integer value) {
                mPrefWraper.putInt(mKey, value);
            }
        };
    }

    public SharedPreference<Long> value(String key, Long defaultValue) {

        return new SharedPreference<Long>(key, defaultValue) {

            @Override
            public Long get() {
                return mPrefWraper.getLong(mKey, mDefaultValue);
            }

            @Override
            public void put(Long value) {
                mPrefWraper.putLong(mKey, value);
            }
        };
    }

    public SharedPreference<Boolean> value(String key, Boolean defaultValue) {

        return new SharedPreference<Boolean>(key, defaultValue) {

            @Override
            public Boolean get() {
                return mPrefWraper.getBoolean(mKey, mDefaultValue);
            }

            @Override
            public void put(Boolean value) {
                mPrefWraper.putBoolean(mKey, value);
            }
        };
    }

    /**
     * Inner rather than static, so every instance reaches the enclosing file's mPrefWraper.
     * Subclasses supply only get and put, while remove is shared and final.
     */
    public abstract class SharedPreference<T> {

        final T mDefaultValue;
        final String mKey;

        protected SharedPreference(String key, T defaultValue) {
            this.mKey = key;
            this.mDefaultValue = defaultValue;
        }

        public abstract T get();

        public abstract void put(T t);

        public final void remove() {
            mPrefWraper.remove(mKey);
        }
    }
}
