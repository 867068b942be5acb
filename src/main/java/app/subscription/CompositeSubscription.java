/*
 * Subscription that, on its first unsubscribe, takes its held set away under the object's lock and
 * then unsubscribes each member outside the lock. Failures from members are collected and rethrown
 * together only after every member has been tried. Later calls, and calls made while another
 * thread is already unsubscribing, return without doing anything.
 */
package app.subscription;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import rx.Subscription;

public final class CompositeSubscription implements Subscription
{
    private Set<Subscription> subscriptions;
    /**
     * volatile so the unlocked check in unsubscribe and isUnsubscribed see the write made inside
     * the synchronized block.
     */
    private volatile boolean unsubscribed;

    private static void unsubscribeAll(Collection<Subscription> subscriptions)
    {
        if(subscriptions == null)
        {
            return;
        }

        List<Throwable> exceptions = null;

        for(Subscription s : subscriptions)
        {
            try
            {
                s.unsubscribe();
            }
            catch(Throwable e)
            {
                if(exceptions == null) exceptions = new ArrayList<>();

                exceptions.add(e);
            }
        }

        // Does nothing when the list is null; a single failure is rethrown as it is, and several
        // are combined into one exception.
        rx.exceptions.Exceptions.throwIfAny(exceptions);
    }

    @Override
    public boolean isUnsubscribed()
    {
        return unsubscribed;
    }

    @Override
    public void unsubscribe()
    {
        if(!unsubscribed)
        {
            Set<Subscription> unsubscribe;

            synchronized(this)
            {
                // Repeated under the lock because another thread may have passed the unlocked
                // check at the same moment; only the first thread gets past this point.
                if(unsubscribed)
                {
                    return;
                }

                unsubscribed = true;
                unsubscribe = subscriptions;
                // Clearing the field hands ownership of the set to this call, so its members are
                // unsubscribed exactly once and outside the lock.
                subscriptions = null;
            }

            unsubscribeAll(unsubscribe);
        }
    }
}
