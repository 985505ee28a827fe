/*
 * Pager adapter whose pages are parking reservations followed by tickets. Positions below the
 * reservation count map to reservation fragments, and later positions map to ticket fragments
 * offset by that count. Callers fill it with addReservations and addTickets, clearAll empties both
 * lists, and replaceReservation swaps one reservation in place. getItemPosition returns
 * POSITION_NONE so every page is rebuilt on refresh.
 */
package no.syrorix.mobillett.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import no.syrorix.mobillett.fragments.ParkingReservationFragment_;
import no.syrorix.mobillett.fragments.TicketItemFragment;
import no.syrorix.mobillett.fragments.TicketItemFragment_;
import no.syrorix.mobillett.interfaces.TicketItemListener;
import no.syrorix.mobillett.model.Reservation;
import no.syrorix.mobillett.model.Ticket;

public class TicketPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Reservation> reservationList = new ArrayList<>();
    private ArrayList<Ticket> ticketList = new ArrayList<>();
    private TicketItemListener ticketItemListener;

    public TicketPagerAdapter(FragmentManager fm, TicketItemListener listener) {
        super(fm);
        this.ticketItemListener = listener;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // With 1 reservation and 3 tickets, position 0 is the reservation and positions 1 to 3
        // show tickets 0 to 2.
        if (position >= reservationList.size()) {
            TicketItemFragment frag = TicketItemFragment_.builder()
                    .ticket(ticketList.get(position - reservationList.size()))
                    .build();
            // Only ticket fragments get the listener; reservation pages are built without one.
            frag.setTicketItemListener(ticketItemListener);
            fragment = frag;
        } else {
            fragment = ParkingReservationFragment_.builder()
                    .reservation(reservationList.get(position))
                    .build();
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return ticketList.size() + reservationList.size();
    }

    public Ticket getTicketForPosition(int position) {
        // Subtracting the reservation count turns a page position into a ticket index; reservation
        // pages give a negative index and return null.
        position = position - reservationList.size();
        if (position < 0 || position >= ticketList.size()) {
            return null;
        } else {
            return ticketList.get(position);
        }
    }

    /**
     * Returns the page of the first ticket with this id, shifted past the reservation pages. An
     * unknown id also returns 0, the same as the first page.
     */
    public int getPositionForTicketId(int ticketId) {
        int position = 0;
        for (Ticket ticket : ticketList) {
            if (ticket.getId() == ticketId) {
                position += reservationList.size();
                return position;
            }
            position++;
        }
        return 0;
    }

    public void clearAll() {
        ticketList.clear();
        reservationList.clear();
    }

    public void replaceReservation(Reservation update) {
        for (Reservation r : reservationList) {
            if (r.getId().equals(update.getId())) {
                // Keeps the update at the same index. The break right after the change stops the
                // loop from continuing over the list it just modified.
                int index = reservationList.indexOf(r);
                reservationList.remove(r);
                reservationList.add(index, update);
                break;
            }
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Invalidate for each position so they're all recreated
        return PagerAdapter.POSITION_NONE;
    }

    public void addTickets(Collection<? extends Ticket> tickets) {
        ticketList.addAll(tickets);
    }

    public void addReservations(List<Reservation> reservations) {
        // Sort the reservations from newest to oldest
        Collections.sort(reservations, new Comparator<Reservation>() {
            @Override
            public int compare(Reservation o1, Reservation o2) {
                try {
                    // Comparing o2 before o1 gives newest-first order; a ParseException counts the
                    // pair as equal.
                    return Long.compare(o2.getReservationTime().getTime(), o1.getReservationTime().getTime());
                } catch (ParseException e) {
                    return 0;
                }
            }
        });
        // Only show the newest reservation
        reservationList.addAll(reservations.subList(0, Math.min(1, reservations.size())));
    }
}
