package app.api;

import com.evnelio.common.utils.RatingPrompter;

import java.io.IOException;

import m.d0;
import m.w;

public class ErrorStatusInterceptor implements w {
    @Override
    public d0 a(w.a chain) throws IOException {
        d0 response = chain.a(chain.request());

        // Only 200 and 302 leave the rating success counter alone; every other value resets it.
        if (response.D() != 200 && response.D() != 302) {
            RatingPrompter.getInstance().resetSuccessCounter();
        }
        return response;
    }
}
