package app.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's subscription status by subscription code ("Payment" while a payment is due).
 */
public class SubscriptionManager {
    public Map<String, String> statuses = new HashMap<>();

    public String getStatus(String code) {
        String status = statuses.get(code);
        return status == null ? "" : status;
    }
}
