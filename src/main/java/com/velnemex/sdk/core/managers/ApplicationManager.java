/*
 * Process-wide registry that builds one instance per manager class on first request and hands back
 * the same instance afterwards. getInstance creates the singleton on first use. Each typed getter
 * goes through createOrReuseManager, which keys a static map by simple class name and instantiates
 * through the no-arg constructor. The map is static but every constructor call replaces it, so
 * constructing another ApplicationManager drops all cached managers.
 */
package com.velnemex.sdk.core.managers;

import java.util.HashMap;

public class ApplicationManager {

    public static ApplicationManager mApplicationManager;
    public static HashMap<String, Object> mHashMapManager;

    /**
     * Returns null instead of throwing when instantiation fails, for example when there is no
     * accessible no-arg constructor; nothing is cached then, so the next call tries again.
     */
    private <T> T createOrReuseManager(Class<T> tClass) {
        try {
            if (mHashMapManager.containsKey(tClass.getSimpleName())) {
                return (T) mHashMapManager.get(tClass.getSimpleName());
            } else {
                T instance = tClass.newInstance();
                mHashMapManager.put(tClass.getSimpleName(), instance);
                return instance;
            }
        } catch (Exception ex) {
            return null;
        }
    }

    public ApplicationManager() {
        mHashMapManager = new HashMap<String, Object>();
    }

    public static ApplicationManager getInstance() {
        if (null == mApplicationManager) {
            mApplicationManager = new ApplicationManager();
        }

        return mApplicationManager;
    }

    /**
     * Swaps in another instance; since the map is static, the cached managers are those built
     * after that instance was constructed.
     */
    public static void setApplicationManager(ApplicationManager applicationManager) {
        mApplicationManager = applicationManager;
    }

    public HistorySubmissionManager getHistorySubmissionManager() {
        return createOrReuseManager(HistorySubmissionManager.class);
    }

    public InstallManager getInstallManager() {
        return createOrReuseManager(InstallManager.class);
    }

    public LogInManager getLogInManager() {
        return createOrReuseManager(LogInManager.class);
    }

    public ProductSelectionManager getProductSelectionManager() {
        return createOrReuseManager(ProductSelectionManager.class);
    }

    public SubmissionManager getSubmissionManager() {
        return createOrReuseManager(SubmissionManager.class);
    }

    public SurveyManager getSurveyManager() {
        return createOrReuseManager(SurveyManager.class);
    }

    public TrackingManager getTrackingManager() {
        return createOrReuseManager(TrackingManager.class);
    }

}
