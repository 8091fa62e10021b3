/*
 * Runs a delayed transition on a scene root. beginDelayedTransition captures start values right
 * away. A listener on the root then captures end values at the next pre-draw and plays the
 * transition. Transitions already running are tracked per root in a per-thread map, which is held
 * through a weak reference. They are paused while new start values are captured and resumed before
 * the new one plays. pendingSceneRoots marks roots that wait for that pre-draw, and a detach of
 * the root clears the wait and resumes paused transitions.
 */
package app.transition;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.core.view.ViewCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import androidx.collection.ArrayMap;
import androidx.transition.AutoTransition;
import androidx.transition.Transition;
import androidx.transition.TransitionListenerAdapter;

public abstract class TransitionRunner
{
   /**
    * Shared template; each call clones it so captured values are not shared between runs.
    */
   private static Transition defaultTransition = new AutoTransition();

   /**
    * Holds a WeakReference to the map from root to list of running transitions, so the map may be
    * collected and is then rebuilt empty.
    */
   private static ThreadLocal runningTransitions = new ThreadLocal();

   static ArrayList pendingSceneRoots = new ArrayList();


   public static void beginDelayedTransition(ViewGroup sceneRoot, Transition transition)
   {
      // Roots already waiting for a pre-draw, or not yet laid out, are skipped, so a second call
      // in the same frame has no effect.
      if (!pendingSceneRoots.contains(sceneRoot) && ViewCompat.isLaidOut(sceneRoot))
      {
         Transition useTransition;

         pendingSceneRoots.add(sceneRoot);

         useTransition = (transition != null) ? transition : defaultTransition;

         useTransition = useTransition.clone();

         runTransition(sceneRoot, useTransition);

         TransitionHelper.setCurrentScene(sceneRoot, null);

         installPreDrawListener(sceneRoot, useTransition);
      }
   }

   /**
    * Returns this thread's map, creating and storing a new one if none exists or the old one was
    * collected.
    */
   static ArrayMap getRunningTransitions()
   {
      WeakReference runningTransitionsRef = (WeakReference)runningTransitions.get();

      if (runningTransitionsRef != null)
      {
         ArrayMap runningTrans = (ArrayMap)runningTransitionsRef.get();

         if (runningTrans != null)
         {
            return(runningTrans);
         }
      }

      ArrayMap trans = new ArrayMap();

      runningTransitionsRef = new WeakReference(trans);

      runningTransitions.set(runningTransitionsRef);

      return(trans);
   }

   private static void installPreDrawListener(ViewGroup sceneRoot,
                                              Transition transition)
   {
      if (transition != null && sceneRoot != null)
      {
         SceneAttachListener listener;

         listener = new SceneAttachListener(transition, sceneRoot);

         sceneRoot.addOnAttachStateChangeListener(listener);
         sceneRoot.getViewTreeObserver().addOnPreDrawListener(listener);
      }
   }

   /**
    * Pauses transitions already running on the root before capturing start values (true means
    * start), so those are taken while earlier animations are held.
    */
   private static void runTransition(ViewGroup sceneRoot,
                                     Transition transition)
   {
      ArrayMap runningTrans = getRunningTransitions();

      ArrayList transList = (ArrayList)runningTrans.get(sceneRoot);

      if (transList != null && transList.size() > 0)
      {
         Iterator itr;

         itr = transList.iterator();

         while (itr.hasNext())
         {
            Transition trans;

            trans = (Transition)itr.next();

            trans.pause(sceneRoot);
         }
      }

      if (transition != null)
      {
         transition.captureValues(sceneRoot, true);
      }

      TransitionHelper.exitCurrentScene(sceneRoot);
   }

   private static class SceneAttachListener
      implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener
   {
      Transition transition;

      ViewGroup sceneRoot;

      SceneAttachListener(Transition transition, ViewGroup sceneRoot)
      {
         this.transition = transition;
         this.sceneRoot = sceneRoot;
      }

      private void removeListeners()
      {
         sceneRoot.getViewTreeObserver().removeOnPreDrawListener(this);
         sceneRoot.removeOnAttachStateChangeListener(this);
      }

      /**
       * Listeners are removed first, so each begin call leads to at most one play. If the root is
       * no longer pending, for example after a detach, nothing is played.
       */
      public boolean onPreDraw()
      {
         removeListeners();

         if (!pendingSceneRoots.remove(sceneRoot))
         {
            return true;
         }

         ArrayMap runningTrans = getRunningTransitions();

         ArrayList transList = (ArrayList)runningTrans.get(sceneRoot);

         ArrayList previousTransitions = null;

         if (transList == null)
         {
            transList = new ArrayList();

            runningTrans.put(sceneRoot, transList);
         }
         else if (transList.size() > 0)
         {
            // Copied before the new transition is added, so only the earlier transitions are
            // resumed below.
            previousTransitions = new ArrayList(transList);
         }

         transList.add(transition);

         transition.addListener(new TransitionListenerAdapter()
         {
            @Override
            public void onTransitionEnd(Transition transition)
            {
               ArrayList runningTransList = (ArrayList)runningTrans.get(sceneRoot);

               runningTransList.remove(transition);

               transition.removeListener(this);
            }
         });

         // false captures end values, which are compared with the start values from runTransition
         // when playing.
         transition.captureValues(sceneRoot, false);

         if (previousTransitions != null)
         {
            Iterator itr = previousTransitions.iterator();

            while (itr.hasNext())
            {
               Transition trans = (Transition)itr.next();

               trans.resume(sceneRoot);
            }
         }

         transition.playTransition(sceneRoot);

         // Returning true lets the frame draw.
         return(true);
      }

      public void onViewAttachedToWindow(View v)
      {
      }

      /**
       * On detach before the pre-draw, the root leaves the pending list, any paused transitions
       * resume, and the captured start values are cleared.
       */
      public void onViewDetachedFromWindow(View v)
      {
         removeListeners();

         pendingSceneRoots.remove(sceneRoot);

         ArrayMap runningTrans = getRunningTransitions();

         ArrayList transList = (ArrayList)runningTrans.get(sceneRoot);

         if (transList != null && transList.size() > 0)
         {
            Iterator itr = transList.iterator();

            while (itr.hasNext())
            {
               Transition trans = (Transition)itr.next();

               trans.resume(sceneRoot);
            }
         }

         transition.clearValues(true);
      }
   }
}
