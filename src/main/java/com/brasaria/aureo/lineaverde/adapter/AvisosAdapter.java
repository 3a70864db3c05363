/*
 * Shows each Aviso of a list as a row built from the aviso_item layout, with an estado icon, the
 * last-update date and the description. A new row has its three views looked up once and stored in
 * a ViewHolder tag. A reused row reads them back from that tag, and then the current aviso's
 * values are written over the old ones.
 */
package com.brasaria.aureo.lineaverde.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasaria.aureo.lineaverde.R;
import com.brasaria.aureo.lineaverde.entities.Aviso;

import java.util.List;

public class AvisosAdapter extends ArrayAdapter<Aviso> {

    private Context context;
    private List<Aviso> avisos;

    public AvisosAdapter(Context context, List<Aviso> avisos) {
        super(context, R.layout.aviso_item, avisos);
        this.context = context;
        this.avisos = avisos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // getItem reads from the list passed to the super constructor.
        final Aviso aviso = getItem(position);

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.aviso_item, parent, false);
            viewHolder.fecha = convertView.findViewById(R.id.avisoFecha);
            viewHolder.desc = convertView.findViewById(R.id.avisoDesc);
            viewHolder.icono = convertView.findViewById(R.id.iconoView);
            // The else branch depends on this tag to cast getTag() back to a ViewHolder.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Bitmap myBitmap;
        // Estado 2 shows the in-progress icon and 3 the ok icon; 1 and any other value, for
        // example 0, fall to the alert icon.
        switch (aviso.getAvisoEstado()) {
            case 1:
                myBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.ic_alerta);
                break;
            case 2:
                myBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.ic_encurso);
                break;
            case 3:
                myBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.ic_ok);
                break;
            default:
                myBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.ic_alerta);
                break;
        }
        // All three views are set on every call, so a recycled row keeps nothing from the aviso it
        // showed before.
        viewHolder.icono.setImageBitmap(myBitmap);
        viewHolder.fecha.setText(aviso.getLastDate());
        viewHolder.desc.setText(aviso.getAvisoDescripcion());

        return convertView;
    }

    private static class ViewHolder {
        TextView fecha;
        TextView desc;
        ImageView icono;
    }
}
