/*
 * Screen that shows a fixed privacy policy text. onCreate inflates the layout, finds the policy
 * TextView and fills it with one long string, and onButtonBack closes the screen.
 */
package com.torriro.eq.booster.offline.music.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.torriro.eq.booster.offline.music.R;

/**
 * Privacy policy
 */
public class PrivacyPolicyActivity extends AppCompatActivity {
    /**
     * This is set once in onCreate and used only there to show the text.
     */
    private TextView policyView;

    /**
     * The method is public, returns void and takes a View, which is the form a layout onClick
     * attribute needs. finish ends this activity, so the previous screen in the task shows again.
     */
    public void onButtonBack(View view) {
        finish();
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById runs. It must contain a TextView with id
        // policy, otherwise the lookup returns null and setText throws.
        setContentView(R.layout.activity_privacypolicy);
        policyView = (TextView) findViewById(R.id.policy);
        // The policy is one string built by joining literals with +. It holds an opening
        // paragraph, then two capitalised headings, each followed by items on their own lines: the
        // first section marks its items with ►, and the second marks them with - after one ►
        // paragraph. Each literal ends in a newline, and the extra \n before each heading leaves a
        // blank line. To change the policy, edit these literals; the view applies no formatting
        // beyond the line breaks.
        policyView.setText("EXAMPLE APPS (“we”, “us”, “our”) is committed to maintaining customer privacy through an ethical performance culture that is based on trust, simplicity and confidence. It is one of EXAMPLE APPS’s core principles to secure customer information while using our mobile applications (“products”), and provide privacy protection that is critical in maintaining trust and providing better services. EXAMPLE APPS’s individual privacy protection policy ensures the confidentiality of customer information under the defined terms and conditions below.\n\n" +
                "WHAT INFORMATION WE WILL COLLECT?\n" +
                "►We may collect Personal Data from you, such as your e-mail address, and password when you create an account to log in to our network (\"Account\").\n" +

                "►When you order the Service on our Site or App, we will collect all information necessary to complete the transaction, including your name, payment information, billing information and shipping information.\n" +

                "►We retain information on your behalf, such as files and messages that you store using your Account.\n" +

                "►If you provide us feedback or contact us via e-mail, we will collect your name and e-mail address, as well as any other content included in the e-mail, in order to send you a reply.\n" +

                "►When you participate in one of our surveys, we may collect additional profile information.\n" +

                "►When you post messages on the help forums or message boards of our Site, the information contained in your posting will be stored on our servers and other users will be able to see it.\n" +

                "►We also collect other types of Personal Data that you provide to us voluntarily, such as your operating system and version, product registration number, and other requested information if you contact us via e-mail regarding support for the Service.\n" +

                "►We may also collect Personal Data, such as at other points in our Site or App that state that Personal Data is being collected.\n" +
                "\n" + "WHAT’S THE PURPOSE OF COLLECTING THESE INFORMATION?\n" +

                "►Personal Data you submit to us is used either to respond to requests that you make, or to aid us in serving you better. We will only use Personal Data in ways that are compatible with the purposes for which it was collected or as subsequently authorized by you. We use your Personal Data in the following ways:\n" +

                "-to facilitate the creation of and secure your Account on our network; identify you as a user in our system;\n" +

                "-provide improved administration of our Site, App and Service; provide the services you request;\n" +

                "-improve the quality of experience when you interact with our Site, App and Service; send you a welcome e-mail to verify ownership of the e-mail address provided when your Account was created;\n" +

                "-send you administrative e-mail notifications, such as security or support and maintenance advisories;\n" +

                "-respond to your inquiries related to employment opportunities or other requests;\n" +

                "-to send newsletters, surveys, offers, and other promotional materials related to our Service and for our other marketing purposes.\n");
    }
}
